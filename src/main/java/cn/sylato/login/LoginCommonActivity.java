/*
 * Abstract account form shared by sign-up style screens: it collects a phone number or e-mail
 * address, a password and a verification code, and validates them before handing them to a
 * subclass. Requesting a code checks the account and password, asks the subclass through
 * isGetVerificationCodeAllowed, starts a background countdown that posts tick and done tasks to
 * mHandler, and sends the code by JPush SMS or by an e-mail task. Confirming on the phone path
 * checks the code locally, then asynchronously through CheckCodeCallback; the e-mail path goes
 * straight to onConfirm. mIsPhoneRegister chooses the account field and path, and
 * mVerificationCodeAvailable with Check_t1 limits how long a requested code is accepted. The
 * result receiver is registered in onCreate and unregistered in onDestroy.
 */
package cn.sylato.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.common.util.InputValidator;
import cn.apai.SmartCat.R;
import cn.jpush.sms.SMSSDK;
import cn.sylato.base.BaseActivity;
import cn.sylato.tasks.sendEmailCodeTask;
import cn.sylato.util.APUtils;
import cn.sylato.util.Preferences;
import cn.sylato.util.ULog;
import cn.sylato.widget.EditTextDrawable;

import java.util.Calendar;

public abstract class LoginCommonActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Uses the runtime class's simple name, so log lines from subclasses carry the subclass name.
     */
    final String TAG = getClass().getSimpleName();

    static final int MSG_CHECK_CODE_SUCCESS = 0;

    static final int MSG_CHECK_CODE_FAILED = 1;

    private EditText mPhoneNumEt;

    private EditText mMail_account;

    /**
     * Package-private so helper classes in this package can reach it; togglePwdShowpsd swaps its
     * right-hand icon and transformation.
     */
    EditTextDrawable mPasswordEt;

    private EditText mVerificationCodeEt;

    private Button mConfirmBt;

    private ImageView mLoadingIv;

    private Animation mLoadAnim;

    private String mVerificationCode = "123456";

    /**
     * True selects the phone field, phone validation and SMS delivery; false selects the mail
     * field and e-mail delivery. Only the two tab clicks in onClick change it.
     */
    private boolean mIsPhoneRegister = true;

    /**
     * Each error text below is set by a validator just before it returns false, so setError shows
     * the reason for the most recent failed check.
     */
    private String mPasswordErrorInfo;

    String mVerificationCodeErrorInfo;

    private String mPhoneNumErrorInfo;

    Context mContext;

    /**
     * Read by togglePwdShowpsd to pick the icon and transformation; the password starts masked.
     */
    Boolean showPassword = false;
    String RandomCode = "";
    /**
     * Both hold seconds since the epoch: Check_t1 is set when a code is requested, Check_t2 when a
     * code is checked, and their difference is compared with Check_time * 60.
     */
    long Check_t1 = 0;
    long Check_t2 = 0;
    /**
     * Code validity window in minutes; 5 gives 300 seconds.
     */
    private int Check_time = 5;// 分钟
    /**
     * DefCountdownT is the countdown length in seconds. CountdownT is volatile because the
     * countdown thread decrements it while the UI thread sets it to 0 on confirm.
     */
    public int DefCountdownT = 30;
    public volatile int CountdownT = 30;

    private LinearLayout register_phone;
    private LinearLayout register_mail;
    private LinearLayout line_phone;
    private LinearLayout line_mail;
    private TextView text_phone;
    private TextView text_mail;
    private View.OnKeyListener onEditKeyListener = new EditKeyListener(this);

    /**
     * pwDrawable is the left lock icon; hpwDrawable and spwDrawable are the right-hand icons for
     * the masked and visible password states.
     */
    Drawable pwDrawable, hpwDrawable, spwDrawable;
    TextView mGetVerificationCodeTv;
    /**
     * CountdownRunnable posts its tick and done tasks through this handler from its background
     * thread.
     */
    Handler mHandler = new UiHandler(this);

    EditTextDrawable.DrawableListener drawableListenerPwd = new PasswordDrawableListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_login);
        // 初始化短信验证的API
        SMSSDK.getInstance().initSdk(this);
        // mContext must be set before initViews, which passes it to Preferences.getUserAccount to
        // prefill the saved account.
        mContext = this;
        initViews();
        // The receiver stays registered for the life of the activity and is removed in onDestroy.
        registerReceivers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow closes the screen; the event is still passed to the
            // superclass afterwards.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        initToolbar();
        mPhoneNumEt = findViewById(R.id.et_account);
        mPhoneNumEt.setOnClickListener(this);
        mPasswordEt = findViewById(R.id.et_password);
        mPasswordEt.setOnClickListener(this);
        // setCompoundDrawables draws each icon with the bounds already set on it, so each icon
        // gets explicit bounds: the lock is 65 wide and 55 tall, offset 5 down, and the eye icons
        // are 65 by 80.
        pwDrawable = getResources().getDrawable(R.mipmap.ic_password);
        pwDrawable.setBounds(0, 5, 65, 60);
        hpwDrawable = getResources().getDrawable(R.drawable.add_icon_seen);
        hpwDrawable.setBounds(0, 0, 65, 80);
        spwDrawable = getResources().getDrawable(R.drawable.add_icon_seen_press);
        spwDrawable.setBounds(0, 0, 65, 80);
        mPasswordEt.setCompoundDrawables(pwDrawable, null, hpwDrawable, null);
        mPasswordEt.setDrawableListener(drawableListenerPwd);

        mVerificationCodeEt = findViewById(R.id.et_verification_code);
        mVerificationCodeEt.setOnClickListener(this);
        mVerificationCodeEt.setOnKeyListener(onEditKeyListener);
        mGetVerificationCodeTv = findViewById(R.id.tv_get_verification_code);
        mGetVerificationCodeTv.setOnClickListener(this);
        mConfirmBt = findViewById(R.id.bt_confirm);
        mConfirmBt.setOnClickListener(this);
        mLoadingIv = findViewById(R.id.loading_img);
        mMail_account = findViewById(R.id.et_mail_account);
        mMail_account.setOnClickListener(this);
        register_phone = findViewById(R.id.register_phone);
        line_phone = findViewById(R.id.line_phone);
        text_phone = findViewById(R.id.text_phone);

        register_mail = findViewById(R.id.register_mail);
        line_mail = findViewById(R.id.line_mail);
        text_mail = findViewById(R.id.text_mail);

        register_phone.setOnClickListener(this);
        register_mail.setOnClickListener(this);

        // The saved account goes into the mail field if it matches EMAIL_RULE and into the phone
        // field otherwise, with the cursor moved to the end; an empty saved account leaves both
        // fields as laid out.
        String useraccount = Preferences.getUserAccount(mContext);
        if (!useraccount.isEmpty()) {
            if (!isEmail(useraccount)) {
                mMail_account.setText("");
                mPhoneNumEt.setText(useraccount);
                mPhoneNumEt.setSelection(mPhoneNumEt.getText().length());
            } else {
                mPhoneNumEt.setText("");
                mMail_account.setText(useraccount);
                mMail_account.setSelection(mMail_account.getText().length());
            }
        }
    }

    /**
     * d is the left icon to keep. When showPassword is true, the visible-state eye and plain text
     * are used; otherwise the masked eye and dots are used.
     */
    final void togglePwdShowpsd(Drawable d) {
        if (showPassword) {
            mPasswordEt.setCompoundDrawables(d, null, spwDrawable, null);
            mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        } else {
            // 隐藏密码
            mPasswordEt.setCompoundDrawables(d, null, hpwDrawable, null);
            mPasswordEt.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        }
        // 光标置尾部
        mPasswordEt.setSelection(mPasswordEt.getText().length());
    }

    private void initToolbar() {
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        // Only the get-code result broadcast is accepted; VerificationCodeReceiver handles it.
        intentFilter.addAction("com.android.apai.CHANGE_GET_VFCODE_RESULT");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceivers in onCreate; Android throws if a receiver is unregistered
        // when it is not registered.
        unregisterReceivers();
    }

    /**
     * Routes an account to the phone or mail field by the same e-mail test as initViews; null is
     * ignored.
     */
    protected void setUserAccount(String useraccount) {
        if (useraccount != null) {
            if (!isEmail(useraccount)) {
                mMail_account.setText("");
                mPhoneNumEt.setText(useraccount);
                mPhoneNumEt.setSelection(mPhoneNumEt.getText().length());
            } else {
                mPhoneNumEt.setText("");
                mMail_account.setText(useraccount);
                mMail_account.setSelection(mMail_account.getText().length());
            }
        }
    }

    /**
     * On the phone path, the account and password are validated and then the code is checked. A
     * valid code is confirmed later and asynchronously through CheckCodeCallback. The e-mail path
     * calls checkCodeSuccess directly, with no local validation.
     */
    private void attemptConfirm() {
        String phoneNum;
        if (mIsPhoneRegister) {
            phoneNum = mPhoneNumEt.getText().toString();
        } else {
            phoneNum = mMail_account.getText().toString();
        }
        String password = mPasswordEt.getText().toString();
        String verificationCode = mVerificationCodeEt.getText().toString();

        // Old errors are cleared first so that only failures from this attempt are shown.
        resetStatus();
        // 验证手机号码和密码
        if (mIsPhoneRegister) {
            if (checkPhoneAndPassword(phoneNum, password)) {
                // 验证安全验证码
                checkVerificationCode(phoneNum, password, verificationCode);
            }
        } else {
            checkCodeSuccess();
        }
    }

    private void resetStatus() {
        mPhoneNumEt.setError(null);
        mMail_account.setError(null);
        mPasswordEt.setError(null);
        mVerificationCodeEt.setError(null);
    }

    private void checkVerificationCode(String phoneNum, String password,
        String verificationCode) {
        // Only failure is handled here; a true result means the asynchronous SMS check has
        // started.
        if (!isVerificationCodeValid(phoneNum, password, verificationCode)) {
            checkCodeFailed();
        }
    }

    /**
     * Shows the message left by the last failing step of isVerificationCodeValid and moves focus
     * to the code field.
     */
    final void checkCodeFailed() {
        mVerificationCodeEt.setError(mVerificationCodeErrorInfo);
        mVerificationCodeEt.requestFocus();
    }

    final void checkCodeSuccess() {
        // The fields are read again at this point, so an edit made while the asynchronous check
        // was running is what reaches onConfirm.
        onConfirm(mIsPhoneRegister ? mPhoneNumEt.getText().toString() : mMail_account
            .getText().toString(), mPasswordEt.getText().toString(),
            mVerificationCodeEt.getText().toString(), mIsPhoneRegister);
    }

    private boolean checkPhoneAndPassword(String phoneNum, String password) {
        // Both checks always run, so both fields can show errors at once. Focus ends on the
        // account field because it is assigned last. For example, an empty password with a
        // 10-digit phone number marks both fields and focuses the phone field.
        boolean passwordValid = isPasswordValid(password);
        boolean phoneNumValid = false;
        if (mIsPhoneRegister) {
            phoneNumValid = isPhoneNumValid(phoneNum);
        } else {
            phoneNumValid = isEmail(phoneNum);
        }
        View focusView = null;
        boolean cancel = false;

        // Check for a valid password.
        if (!passwordValid) {
            mPasswordEt.setError(mPasswordErrorInfo);
            focusView = mPasswordEt;
            cancel = true;
        }

        // Check for a valid phone number or e-mail.
        if (mIsPhoneRegister) {
            if (!phoneNumValid) {
                mPhoneNumEt.setError(mPhoneNumErrorInfo);
                focusView = mPhoneNumEt;
                cancel = true;
            }
        } else {
            if (!phoneNumValid) {
                mMail_account.setError(mPhoneNumErrorInfo);
                focusView = mMail_account;
                cancel = true;
            }
        }

        // Returns true only when neither check failed.
        if (cancel) {
            focusView.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    public void setPasswordHint(String hint) {
        mPasswordEt.setHint(hint);
    }

    public void setToolbarTitle(String title) {
    }

    public void setConfirmBt(String string) {
        // Looks the button up by the same id as mConfirmBt and sets its label.
        Button bt = findViewById(R.id.bt_confirm);
        bt.setText(string);
    }

    public void startLoadingAnim() {
        // The visibility guard makes repeated calls no-ops, so the animation is not restarted
        // while it is showing.
        if (View.GONE == mLoadingIv.getVisibility()) {
            mLoadingIv.setVisibility(View.VISIBLE);
            mLoadAnim = AnimationUtils
                .loadAnimation(this, R.anim.loading_animation);
            mLoadingIv.startAnimation(mLoadAnim);
        }
    }

    public void stopLoadingAnim() {
        // This does nothing unless the loading image is visible; it hides the image, detaches the
        // animation and cancels it if it had started.
        if (View.VISIBLE == mLoadingIv.getVisibility()) {
            mLoadingIv.setVisibility(View.GONE);
            mLoadingIv.setAnimation(null);
            if (mLoadAnim != null && mLoadAnim.hasStarted()) {
                mLoadAnim.cancel();
            }
        }
    }

    /**
     * 请求验证码：手机号码通过jpush短信，邮箱通过邮件
     */
    private void getVerificationCode() {
        String phoneNum;

        if (mIsPhoneRegister) {
            phoneNum = mPhoneNumEt.getText().toString();
        } else {
            phoneNum = mMail_account.getText().toString();
        }
        String password = mPasswordEt.getText().toString();
        // The same account and password rules as confirm apply; if they fail, or if the subclass
        // refuses, nothing is sent and no countdown starts.
        if (checkPhoneAndPassword(phoneNum, password)) {
            if (isGetVerificationCodeAllowed(phoneNum)) {
                // Marks a code as requested so that isVerificationCodeValid will accept one, and
                // starts the validity window at Check_t1.
                mVerificationCodeAvailable = true;

                // 生成随机验证码
                RandomCode = APUtils.SecurityCode();
                Check_t1 = System.currentTimeMillis() / 1000;

                // 改变按钮背景
                mGetVerificationCodeTv
                    .setBackgroundResource(R.drawable.shape_verif_code_press);

                // 倒计时准备
                CountdownT = DefCountdownT;
                // 倒计时
                new Thread(new CountdownRunnable()).start();

                // 判断是手机号码还是邮箱
                if (mIsPhoneRegister) {
                    // The SMS code is sent through the JPush SMS SDK; SendCodeCallback receives
                    // the outcome.
                    SMSSDK.getInstance().getSmsCodeAsyn(phoneNum, "179522",
                        new SendCodeCallback(this));
                } else {

                    // 生成秒级时间戳
                    String timeMillis = "" + Calendar.getInstance().getTimeInMillis();
                    // Drops the last three digits of the millisecond string to get whole seconds;
                    // for example, "1234567890123" becomes "1234567890".
                    String passwordTime = timeMillis.substring(0,
                        timeMillis.length() - 3);
                    // E-mail delivery sends the account, the typed password and the seconds
                    // timestamp through sendEmailCodeTask.
                    new sendEmailCodeTask(mContext, phoneNum, password, passwordTime)
                        .execute();
                }
            }
        }
    }

    /**
     * Runs on its own thread. While CountdownT is above zero, it posts a CountdownTickTask, sleeps
     * one second and decrements, so 30 gives 30 ticks over about 30 seconds. It then posts a
     * CountdownDoneTask and restores the full count.
     */
    class CountdownRunnable implements Runnable {

        @Override
        public void run() {
            while (CountdownT > 0) {
                mHandler.post(new CountdownTickTask(LoginCommonActivity.this));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CountdownT--;
            }

            mHandler.post(new CountdownDoneTask(LoginCommonActivity.this));
            CountdownT = DefCountdownT;
        }
    }

    /**
     * Subclass hook checked before any code is sent; returning false blocks the request silently.
     */
    abstract public boolean isGetVerificationCodeAllowed(String phoneNum);

    /**
     * False until a code is requested, and cleared again once a code has expired.
     */
    boolean mVerificationCodeAvailable = false;

    private boolean isVerificationCodeValid(String phone, String pass,
        String verificationCode) {
        // Checks run in order: empty code, no code requested, then expiry. For example, with
        // Check_t1 = 1000 and a check at 1301, 301 > 300, so the code is rejected and must be
        // requested again.
        if (TextUtils.isEmpty(verificationCode)) {
            mVerificationCodeErrorInfo = getString(R.string.error_empty);
            return false;
        }
        if (!mVerificationCodeAvailable) {
            mVerificationCodeErrorInfo = getString(R.string.error_invalid_verification_code);
            return false;
        }
        Check_t2 = System.currentTimeMillis() / 1000;
        if (Check_t2 - Check_t1 > (Check_time * 60)) {
            mVerificationCodeAvailable = false;
            mVerificationCodeErrorInfo = getString(R.string.error_invalid_verification_code);
            return false;
        }

        // Only the phone number and typed code go to the SDK; CheckCodeCallback reports the result
        // later.
        SMSSDK.getInstance().checkSmsCodeAsyn(phone, verificationCode,
            new CheckCodeCallback(this));
        return true;
    }

    private boolean isPhoneNumValid(String phone) {
        // The order is empty, then InputValidator, then exactly 11 characters, so a 10-digit
        // number that the validator accepts still fails on length.
        if (TextUtils.isEmpty(phone)) {
            mPhoneNumErrorInfo = getString(R.string.error_account_empty);
            return false;
        }
        if (!InputValidator.isValidPhoneNumber(phone)) {
            mPhoneNumErrorInfo = getString(R.string.error_account);
            return false;
        }
        if (phone.length() != 11) {
            mPhoneNumErrorInfo = getString(R.string.error_account);
            return false;
        }
        return true;
    }

    private final static String EMAIL_RULE = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

    private boolean isEmail(String email) {
        // String.matches requires the whole string to match. A failure also sets
        // mPhoneNumErrorInfo, even when this is called only to route a saved account.
        if (!email.matches(EMAIL_RULE)) {
            mPhoneNumErrorInfo = getString(R.string.error_account_email);
            return false;
        }
        return email.matches(EMAIL_RULE);
    }

    private boolean isPasswordValid(String password) {
        // A password must be 6 to 12 characters inclusive and then pass InputValidator; 5 or 13
        // characters fail before the validator runs.
        if (TextUtils.isEmpty(password)) {
            mPasswordErrorInfo = getString(R.string.error_password_empty);
            return false;
        }
        if (password.length() > 12) {
            mPasswordErrorInfo = getString(R.string.error_password);
            return false;
        }
        if (password.length() < 6) {
            mPasswordErrorInfo = getString(R.string.error_password);
            return false;
        }
        if (!InputValidator.isValidPassword(password)) {
            mPasswordErrorInfo = getString(R.string.error_password);
            return false;
        }
        return true;
    }

    /**
     * Receives the text of the active account field, the raw password, the typed code and whether
     * the phone path was used.
     */
    public abstract void onConfirm(String account, String password,
        String verificationCode, boolean isPhone);

    /**
     * Created with the activity instance, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver mBroadcastReceiver = new VerificationCodeReceiver(this);

    @Override
    public void onClick(View v) {
        ULog.d(TAG, "onClick");
        // Views are matched by identity against the stored fields; clicks on the text fields fall
        // through without effect.
        if (v.equals(mGetVerificationCodeTv)) {
            getVerificationCode();
        } else if (v.equals(mConfirmBt)) {
            attemptConfirm();
            // Runs after every confirm attempt, whatever the outcome; the countdown thread sees 0
            // at its next check, posts the done task and exits within about a second.
            CountdownT = 0;
        } else if (v.equals(register_phone)) {
            // The phone tab takes the highlight colour, the mail tab the grey one, and only the
            // phone field is shown. The null checks cover layouts that lack these views.
            mIsPhoneRegister = true;
            if (line_phone != null) {
                line_phone.setBackgroundColor(Color.parseColor("#ff41bae7"));
            }
            if (text_phone != null) {
                text_phone.setTextColor(Color.parseColor("#ff41bae7"));
            }
            if (line_mail != null) {
                line_mail.setBackgroundColor(Color.parseColor("#ffdfdfdf"));
            }
            if (text_mail != null) {
                text_mail.setTextColor(Color.parseColor("#ffdfdfdf"));
            }
            if (mPhoneNumEt != null) {
                mPhoneNumEt.setVisibility(View.VISIBLE);
            }
            if (mMail_account != null) {
                mMail_account.setVisibility(View.GONE);
            }
        } else if (v.equals(register_mail)) {
            // Mirror of the phone tab: the mail tab is highlighted and only the mail field is
            // shown.
            mIsPhoneRegister = false;
            if (line_phone != null) {
                line_phone.setBackgroundColor(Color.parseColor("#ffdfdfdf"));
            }
            if (text_phone != null) {
                text_phone.setTextColor(Color.parseColor("#ffdfdfdf"));
            }
            if (line_mail != null) {
                line_mail.setBackgroundColor(Color.parseColor("#ff41bae7"));
            }
            if (text_mail != null) {
                text_mail.setTextColor(Color.parseColor("#ff41bae7"));
            }
            if (mPhoneNumEt != null) {
                mPhoneNumEt.setVisibility(View.GONE);
            }
            if (mMail_account != null) {
                mMail_account.setVisibility(View.VISIBLE);
            }
        }
    }
}
