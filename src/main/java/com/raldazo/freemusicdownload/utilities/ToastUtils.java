package com.raldazo.freemusicdownload.utilities;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    // Reuses and shows the given toast; if it is missing or unusable, a new one is created and shown.
    public static Toast showToast(Toast toast, String str, Context context, int duration) {
        try {
            // Result unused; a null toast or view throws here, so the catch builds a replacement
            // toast instead.
            toast.getView().isShown();
            toast.setText(str);
            toast.show();
        } catch (Exception e) {
            toast = Toast.makeText(context, str, duration);
            toast.show();
        }
        return toast;
    }
}
