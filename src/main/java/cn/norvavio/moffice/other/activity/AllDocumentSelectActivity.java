/*
 * A document-list screen for selection mode that sizes its window for tablets when created and
 * after each configuration change, and redirects the activities it launches. Before any launch it
 * reads an integer stored under SelectActivityRegistry.KEY_OF_HOME_ACTIVITY in the intent extras.
 * If the registry maps that number to a class name, the intent is retargeted to that class in this
 * package. Otherwise the intent goes out unchanged. startActivity and startActivityForResult
 * follow the same path.
 */
package cn.norvavio.moffice.other.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class AllDocumentSelectActivity extends cn.norvavio.moffice.main.local.filebrowser.AllDocumentActivity {
        
        private void updateWindowSize() {
                // Sizes the root view the page creates. SelectorSizing leaves it untouched outside
                // tablet mode.
                SelectorSizing.applySize(this, getPage().createView());
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                // Reapplied on rotation because landscape and portrait use different selector
                // widths and heights.
                updateWindowSize();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Runs after super.onCreate, once the inherited setup has run, so there is a page
                // view to size.
                updateWindowSize();
        }

        @Override
        public void startActivity(Intent intent) {
                final Bundle extras = intent.getExtras();
                // Without extras there can be no registry key, so the intent is launched as given.
                if(extras == null) {
                        super.startActivity(intent);
                        return;
                }
                // -1 is returned when the key is absent, and -1 is never registered, so such
                // intents take the plain path. Example: a value of 5 resolves to the
                // HomeSelectActivity class name.
                final int activityValue = extras.getInt(SelectActivityRegistry.KEY_OF_HOME_ACTIVITY, -1);
                if(SelectActivityRegistry.isUnregistered(activityValue)) {
                        super.startActivity(intent);
                } else {
                    final String activityClazzName = SelectActivityRegistry.getActivityClassName(activityValue);
                    assert activityClazzName != null;
                    // setClassName with this context keeps the app's own package and replaces any
                    // component already set on the intent.
                    intent.setClassName(this, activityClazzName);
                    super.startActivity(intent);               
                }
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
                final Bundle extras = intent.getExtras();
                if(extras == null) {
                        super.startActivityForResult(intent, requestCode);
                        return;
                }
                // Same lookup as startActivity: an absent key yields -1 and the intent is left
                // unchanged.
                final int activityValue = extras.getInt(SelectActivityRegistry.KEY_OF_HOME_ACTIVITY, -1);
                if(SelectActivityRegistry.isUnregistered(activityValue)) {
                        super.startActivityForResult(intent, requestCode);
                } else {
                    final String activityClazzName = SelectActivityRegistry.getActivityClassName(activityValue);
                    assert activityClazzName != null;
                    intent.setClassName(this, activityClazzName);
                    super.startActivityForResult(intent, requestCode);                  
                }
        }

}
