/*
 * Shows an image from CodeUtils.getInstance().getBitmap() with a text field, and on Sure checks
 * the typed text against that instance's getResult(). A match calls OnVerfyCallLitioner.onSuccess
 * if one is set, and a mismatch shows a toast. Either way the keyboard is hidden and the dialog
 * dismissed. The layout and listener are set up in the constructor, so the image is fixed when the
 * dialog is built.
 */
package com.bradaria.hjcuser.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.utils.CodeUtils;
import com.ralrarel.utils.ToastUtils;

public class CodeDialog extends Dialog{


    public void setOnVerfyCallLitioner(OnVerfyCallLitioner onVerfyCallLitioner) {
        this.onVerfyCallLitioner = onVerfyCallLitioner;
    }

    private OnVerfyCallLitioner onVerfyCallLitioner;
    public CodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Runs before any show, so the views exist and the image is taken at construction time.
        init();
    }

    public CodeDialog(@NonNull Context context) {
        // A theme id of 0 makes Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public void init(){
        setContentView(R.layout.dialog_code);
        ImageView codeView=findViewById(R.id.ivCode);
        Bitmap codeBitmap = CodeUtils.getInstance().getBitmap();
        codeView.setImageBitmap(codeBitmap);
        EditText editText=findViewById(R.id.etResult);
        findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact string equality with the result's decimal text, so if
                // getResult() gives 12, typing "12" passes while " 12" or "012" fails.
                if(editText.getText().toString().equals(""+CodeUtils.getInstance().getResult())){
                    if(onVerfyCallLitioner!=null){
                        onVerfyCallLitioner.onSuccess();
                    }
                }else{
                    ToastUtils.showToast("验证码输入有误！");
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getWindow().peekDecorView();
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Runs on success and failure alike, so a wrong entry closes the dialog after the
                // toast, and a new dialog is needed to try again.
                dismiss();
            }
        });
    }


    public interface OnVerfyCallLitioner {
        void onSuccess();
    }


}
