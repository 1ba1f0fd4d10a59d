/*
 * Watches configuration-change broadcasts and notifies listeners only when the font scale or the
 * locale differs from the last snapshot. The snapshot starts as a copy of the context's
 * configuration at construction. It is replaced each time a change is reported, so repeated
 * broadcasts with the same values stay quiet.
 */
package cn.norvavio.moffice.other.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

public class ConfigurationReceiver extends WatchingReceiver {
    
    private Configuration lastConfig;

    public ConfigurationReceiver(ContextWrapper contextWrapper) {
        super(contextWrapper);
        // A copy is kept so later comparisons are made against the values at this moment, not
        // against the live configuration object.
        lastConfig = new Configuration(contextWrapper.getResources().getConfiguration());
    }
    
    private void onConfigChanged() {
        
        
    }

    @Override
    public IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        return intentFilter;
    }

    @Override
    public boolean shouldNotify(Context context, Intent intent) {
        final Configuration config = context.getResources().getConfiguration();
        // Example: fontScale moving from 1.0 to 1.15 notifies. A new locale that is null does not
        // count as a change on its own.
        if(config != null && (config.fontScale != lastConfig.fontScale ||
                 (config.locale != null 
                && !config.locale.equals(lastConfig.locale)))) {
            // Taking a new snapshot means the same font scale or locale will not notify twice.
            lastConfig = new Configuration(config);
            return true;
        }
        return false;
    }

    @Override
    public BroadcastReceiver getReceiver() {
        return this;
    }
    
    @Override
    public void notifyListeners() {
        // The local hook runs first, while watching, and then the base class notifies listeners.
        if(watching) {
            onConfigChanged();
        }
        super.notifyListeners();
    }


}
