/*
 * Builds an Intent for a host activity that names a fragment class and its argument bundle, then
 * starts it from any Context. The extra keys match the ones TerminalActivity reads when it creates
 * the fragment.
 */
package com.meltavex.tcamera.android.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FragmentLauncher {

    private Intent intent = null;

    private Context context;

    public FragmentLauncher(Context context, String fragmentClassName, Bundle args, Class terminalActivityClass) {
        this.context = context;
        this.intent = new Intent(context, terminalActivityClass);
        // TerminalActivity reads these two keys back; renaming either one breaks fragment
        // creation.
        intent.putExtra("arg_fragment_class_name", fragmentClassName);
        intent.putExtra("arg_fragment_args", args);
    }

    public FragmentLauncher(Context context, Class fragmentClass, Bundle args, Class terminalActivityClass) {
        this(context, fragmentClass.getName(), args, terminalActivityClass);
    }

    public Intent getIntent() {
        return intent;
    }

    public void launch() {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Through a BaseFragmentActivity the call reaches its override, which attaches the from
        // bundle and applies the default transition.
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

}
