/*
 * Shows a full-width, title-less dialog at the bottom of the screen with six actions. A tap on any
 * of them passes its code to the OnItemClickListener from newInstance and then closes the dialog.
 * With no listener, taps do nothing and the dialog stays open.
 */
package com.garbetix.app.frag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garbetix.app.R;
import com.garbetix.app.inter.OnItemClickListener;

@SuppressLint("ValidFragment")
public class ShareExpandPhotoDialog extends DialogFragment implements View.OnClickListener {

    private OnItemClickListener listener = null;

    public static ShareExpandPhotoDialog newInstance(OnItemClickListener listener){
        ShareExpandPhotoDialog frag = new ShareExpandPhotoDialog();
        frag.listener = listener;

        return frag;
    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            // Codes are tv_sina 0, tv_weixin 1, tv_weibo 2, tv_pengyouquan 3, tv_save 4 and
            // tv_edit 5.
            switch (v.getId()) {
                case R.id.tv_sina:
                    listener.onItemClick(0);
                    break;
                case R.id.tv_weibo:
                    listener.onItemClick(2);
                    break;
                case R.id.tv_weixin:
                    listener.onItemClick(1);
                    break;
                case R.id.tv_pengyouquan:
                    listener.onItemClick(3);
                    break;
                case R.id.tv_save:
                    listener.onItemClick(4);
                    break;
                case R.id.tv_edit:
                    listener.onItemClick(5);
                    break;
                default:
                    break;
            }
            // Runs for every click while a listener is set, including ids the switch does not
            // match.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle takes effect only if called before the dialog is built, hence here in onCreate.
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.TransparentDialogTheme;
        setStyle(style, theme);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Bottom gravity with MATCH_PARENT width makes the dialog a full-width sheet at the foot
        // of the screen.
        attrs.gravity = Gravity.BOTTOM;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.onWindowAttributesChanged(attrs);


        // Touching outside cancels the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);

        // The changed attributes are applied both through onWindowAttributesChanged above and
        // setAttributes here.
        window.setAttributes(attrs);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain all six ids below, because each findViewById result is used
        // without a null check.
        View v = inflater.inflate(R.layout.frag_share_expand_photo, container, false);

        v.findViewById(R.id.tv_sina).setOnClickListener(this);
        v.findViewById(R.id.tv_weixin).setOnClickListener(this);
        v.findViewById(R.id.tv_weibo).setOnClickListener(this);
        v.findViewById(R.id.tv_pengyouquan).setOnClickListener(this);
        v.findViewById(R.id.tv_edit).setOnClickListener(this);
        v.findViewById(R.id.tv_save).setOnClickListener(this);

        return v;
    }
}
