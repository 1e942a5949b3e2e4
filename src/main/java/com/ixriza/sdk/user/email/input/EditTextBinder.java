/*
 * Static helpers that link a password field to a show-password checkbox and a text field to a
 * clear button. Each call only attaches listeners and keeps no state of its own.
 */
package com.ixriza.sdk.user.email.input;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

public class EditTextBinder {
    // 负责密码文本框与 CheckBox 的绑定
    public static void bindPasswordVisibility(final EditText editText, CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    EditText editText1 = editText;
                    editText1.setSelection(editText1.getText().toString().length());
                }else{
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    EditText editText1 = editText;
                    editText1.setSelection(editText1.getText().toString().length());
                }
            }
        });
    }

    /**
     * Clicking the view empties the field, which fires afterTextChanged with empty text and so
     * hides the view too. Visibility changes only after an edit, so until then the view keeps the
     * state set in its layout.
     */
    public static void bindClearButton(final EditText editText, final View view){
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString())){
                    view.setVisibility(View.GONE);
                }else{
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
