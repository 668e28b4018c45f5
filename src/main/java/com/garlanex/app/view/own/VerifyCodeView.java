/*
 * A compound form for a phone verification step: a tip showing the masked phone number, a code
 * field, a password field with a show/hide toggle, and a 50-second countdown. Every constructor
 * calls initView, which inflates the layout into this view, caches the children, wires the clicks
 * and starts the countdown at once. Callers then set the phone number and hint and read the
 * trimmed code and password.
 */
package com.garlanex.app.view.own;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.umeng.socialize.utils.Log;

public class VerifyCodeView extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "VerifyCodeView";
    /**
     * Kept for the string lookups in setPhoneNumber.
     */
    private Context context;
    private TextView tipView;
    private EditText codeEdit,passwordEdit;
    private TextView timeView;
    private ImageView seePasswordView;
    private String  phoneNumber;
    public VerifyCodeView(Context context) {
        super(context);
        initView(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the children here, so the findViewById calls below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.view_verify_code, this);
        tipView = (TextView) this.findViewById(R.id.tip);
        codeEdit = (EditText) this.findViewById(R.id.code);
        passwordEdit = (EditText) this.findViewById(R.id.password);
        timeView = (TextView) this.findViewById(R.id.time);
        seePasswordView = (ImageView) findViewById(R.id.see_password);

        seePasswordView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        startCountdown();
    }


    /**
     * Field initializers run before initView, so the handler exists when startCountdown runs. It
     * uses the looper of the constructing thread, and msg.what carries the seconds left.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int time = msg.what;
            timeView.setText(time + "S");
            // At zero the timer text disappears and does not come back until startCountdown runs
            // again.
            if (time == 0) {
                timeView.setVisibility(GONE);
            }
        }


    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.see_password:
                Log.i(TAG, "-mEditTextPassword.getInputType()=--->" + passwordEdit.getInputType());
                // Any input type other than 128 is switched to the masked password form with the
                // closed-eye icon. Otherwise the field switches to plain text with the open-eye
                // icon.
                if (passwordEdit.getInputType() != 128) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePasswordView.setImageResource(R.drawable.maka_password_close);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePasswordView.setImageResource(R.drawable.maka_password_open);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                break;
        }
    }

    /**
     * Shows "50S" at once. A background thread then sends 49, 48 … 0 at one-second steps: i=0
     * sends 49 after one second, and i=49 sends 0 after fifty.
     */
    public void startCountdown() {
        timeView.setText("50S");
        timeView.setVisibility(VISIBLE);
        new Thread() {
            public void run() {

                for (int i = 0; i < 50; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    countdownHandler.sendEmptyMessage(50 - i - 1);
                }
            }

            ;
        }.start();
    }

    public void setPhoneNumber(String phone) {
        this.phoneNumber = phone;
        // Numbers of seven or fewer characters leave the tip untouched. A null number throws
        // NullPointerException.
        if(phoneNumber.length()>7){
            // Masks characters 4 to 7, so "13812345678" shows as "138****5678".
            phone = phoneNumber.substring(0,3)+"****"+phoneNumber.substring(7);
            tipView.setText(context.getString(R.string.maka_phone_number_begin)+phone+context.getString(R.string.maka_phone_number_end));
        }
    }

    public void setPasswordHint(int id){
        passwordEdit.setHint(id);
    }

    public String getCode(){
        // Surrounding whitespace is dropped, so all-blank input returns an empty string.
        return codeEdit.getText().toString().trim();
    }

    public String getPassword(){
        return passwordEdit.getText().toString().trim();
    }
}
