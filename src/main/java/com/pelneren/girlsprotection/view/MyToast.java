/*
 * Keeps one static toast: each getToast cancels the previous one, then builds and shows a new one
 * from a custom layout, so rapid calls replace the message instead of queueing. The toast shows
 * centred, shifted 180 pixels down, for the long duration.
 */
package com.pelneren.girlsprotection.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneren.girlsprotection.R;

public class MyToast {
    private static Toast toast = null;
    
    public static Toast getToast(Context context, String hint){
        if(toast !=null){
            toast.cancel();
            toast = createToast(context, hint);
        } else{
            toast = createToast(context, hint);
        }
        return toast;
    }
    
    /**
     * Already calls show, so a caller of getToast gets a toast that is on screen.
     */
    static Toast createToast(Context context, String hint) {
        // The static toast holds its view, so it is built on the application, not on a screen.
        context = context.getApplicationContext();
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        TextView title = (TextView) layout.findViewById(R.id.toast_text);
        title.setText(hint);
        
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 180); 
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
        return toast;
    }
}
