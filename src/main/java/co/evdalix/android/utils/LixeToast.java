/*
 * Builds a long-duration Toast whose view is the custom toast layout showing the given text; the
 * caller shows it through getToast().
 */
package co.evdalix.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.evdalix.android.R;

public class LixeToast{
    protected Toast toast;

    public LixeToast(String toastContent, Context mContext, LayoutInflater inflater, View root){
        //Toast with custom layout
        toast = new Toast(mContext.getApplicationContext());
        // With a non-null root, inflate attaches the layout to root and returns root, so the text
        // view is then looked up under root.
        View layout = inflater.inflate(R.layout.custom_toast_layout,
                (ViewGroup) root);

        TextView tv = (TextView) layout.findViewById(R.id.toast_content);
        tv.setText(toastContent);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    public Toast getToast(){
        return toast;
    }
}
