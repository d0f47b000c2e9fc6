/*
 * Hosts a pluggable flow that needs activity results. The launching intent names a Module class
 * under KEY_MODULE_NAME, and that class is created by reflection. The module then receives this
 * activity at start and on every onActivityResult. The named class must be fully qualified, have a
 * public no-argument constructor and implement Module. If it can't be loaded or created, the
 * activity finishes at once and nothing starts.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class RequestResultActivity extends Activity {

    public static final String KEY_MODULE_NAME = "module_name";
    private Module mCurrentModule;

    public interface Module {
        void start(RequestResultActivity activity, Intent intent);
        void onActivityResult(RequestResultActivity activity, int requestCode, int resultCode, Intent data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String moduleName = intent.getStringExtra(KEY_MODULE_NAME);
        if (moduleName != null) {
            try {
                mCurrentModule = (Module) Class.forName(moduleName).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (mCurrentModule == null) {
            Log.e("RequestResultActivity", "no module, finish");
            finish();
        } else {
            mCurrentModule.start(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCurrentModule.onActivityResult(this, requestCode, resultCode, data);
    }
}
