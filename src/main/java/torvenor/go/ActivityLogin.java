/*
 * Signs a user in with e-mail and password, or hands over to registration. A login tap shows a
 * progress dialog and passes both fields to GoApi.checkLogin under TAG_LOGIN, with a callback that
 * dismisses the dialog. onLoginOk, the IGoLoginActivity callback, opens the main screen. onDestroy
 * dismisses any dialog still open and cancels requests queued under the same tag.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.helper.UiHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Launcher screen. Logs in with e-mail and password through GoApi, which keeps the profile in the
 * prefs and calls onLoginOk; a link opens the registration.
 */
public class ActivityLogin extends Activity implements IGoLoginActivity, View.OnClickListener
{
    /**
     * Tag the login request is queued under, so that onDestroy can cancel that request alone.
     */
    private static final String TAG_LOGIN = "login";
    private EditText mEmail;
    private EditText mPassword;
    /**
     * Null until the first login tap; each tap builds a new dialog.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEmail = (EditText) findViewById(R.id.loginEmail);
        mPassword = (EditText) findViewById(R.id.loginPassword);
        Button login = (Button) findViewById(R.id.loginButton);
        login.setTypeface(UiHelper.getLightHelvetica(this));
        login.setOnClickListener(this);
        findViewById(R.id.loginRegister).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.loginButton:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Loading");
                pDialog.show();
                // The Runnable only dismisses the dialog, and moving on to the main screen is left
                // to onLoginOk.
                GoApi.getApi(this).checkLogin(this, mEmail.getText().toString(), mPassword.getText().toString(), TAG_LOGIN, null, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pDialog.dismiss();
                    }
                });
                break;
            case R.id.loginRegister:
                startActivity(new Intent(this, ActivityRegister.class));
                // Finishing removes the login screen, so back from registration does not return
                // here.
                finish();
                break;
        }
    }

    @Override
    public void onLoginOk()
    {
        startActivity(new Intent(this, ActivitySpc.class));
        // Finishing keeps back on the main screen from reopening the login.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // A dialog left showing past onDestroy would leak its window.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // Drops a login answer that would otherwise reach a destroyed activity.
        GoApi.getApi(this).cancelPendingRequests(TAG_LOGIN);
        super.onDestroy();
    }
}
