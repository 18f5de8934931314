/*
 * Runs a sign-up screen: onCreate binds five edit fields, two gender buttons, a birthday label and
 * an avatar image, and onClick with setDrawables records the chosen gender and the picked date.
 * Tapping the avatar opens an image chooser, and onActivityResult with getRealPathFromURI turns
 * the pick into the file to upload and shows it. registration checks every field, then posts the
 * values and the optional avatar file through the shared static client while a progress dialog
 * shows. The response handler closes the dialog and, on success, leaves through onBackPressed to
 * the login screen; pDialog, file, gender and myCalendar carry state between these steps.
 */
package torvenor.go;

import torvenor.go.helper.UiHelper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends Activity implements View.OnClickListener
{
    public static final int EDIT_NAME = 0;
    public static final int EDIT_LASTNAME = 1;
    private static final int EDIT_EMAIL = 2;
    private static final int EDIT_PASSWORD = 3;
    /**
     * Request code passed to startActivityForResult by avatar and matched in onActivityResult; it
     * shares the value 1 with EDIT_LASTNAME, but the two are never compared with each other.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int EDIT_PASSWORD_AGAIN = 4;

    private CircleImageView avatar;
    /**
     * The order here is the index into mEditFields. EDIT_NAME, EDIT_LASTNAME, EDIT_EMAIL, EDIT_PASSWORD and
     * EDIT_PASSWORD_AGAIN all depend on it, so reordering changes which field each constant reads.
     */
    private static final int[] EDIT_FIELDS = {
            R.id.name_text,
            R.id.lastname_text,
            R.id.email_text,
            R.id.password_text,
            R.id.password_text_again
    };

    /**
     * This order fixes the gender index: position 0 is the female button and 1 the male one, and
     * both setDrawables and registration rely on that mapping.
     */
    private static final int[] GENDER_RADIO_BUTTONS = {
            R.id.radioBtnFemale,
            R.id.radioBtnMale
    };
    public static final int ACTIVITY_SELECT_IMAGE = 1234;
    private File file;
    private File unkown;
    private String encoded;
    /**
     * Index set by setDrawables; it starts at 0, so without a tap on either button registration
     * sends "woman".
     */
    private int gender;
    private String gender_text;
    private TextView mBirthdayErrorText;
    private final TextView[] mGenderRadioBtns = new TextView[GENDER_RADIO_BUTTONS.length];
    private final EditText[] mEditFields = new EditText[EDIT_FIELDS.length];
    private ProgressDialog pDialog;
    private TextView birthday_text;
    private Calendar myCalendar;
    /**
     * Set by registration when any check fails and reset to false at the start of each call.
     */
    private boolean missing;
    /**
     * Label views that onCreate gives the bold typeface; they are only styled, never read.
     */
    private int[] mTextFields = new int[] 
    {
    		R.id.name,
    		R.id.lastName,
    		R.id.password,
    		R.id.password_again,
    		R.id.gender,
    		R.id.email,
    		R.id.birthday
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        logMsg("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Typeface bold = UiHelper.getBoldHelvetica(this);
        int i;
        // Fonts come from UiHelper: every label in mTextFields gets bold, the registration button
        // gets light.
        for(i=0;i<mTextFields.length;i++)
        	((TextView)findViewById(mTextFields[i])).setTypeface(bold);
        ((Button)findViewById(R.id.registration)).setTypeface(UiHelper.getLightHelvetica(getApplicationContext()));
        avatar = (CircleImageView) findViewById(R.id.profile_image);
        for(i=0; i<GENDER_RADIO_BUTTONS.length;i++) 
        {
        	// Both gender views send taps to this activity's onClick, which picks the index by
        	// view id.
        	mGenderRadioBtns[i] = (TextView) findViewById(GENDER_RADIO_BUTTONS[i]);
        	mGenderRadioBtns[i].setOnClickListener(this);
        }
        birthday_text = (TextView)findViewById(R.id.birthday_text);
        birthday_text.setOnClickListener(this);
        mBirthdayErrorText = (TextView)findViewById(R.id.birthdayErrorText);
        for (i = 0; i < EDIT_FIELDS.length; i++) 
        {
            mEditFields[i] = (EditText) findViewById(EDIT_FIELDS[i]);
            // Each field carries its index in EDIT_FIELDS as its tag.
            mEditFields[i].setTag(i);
        }
        // Starts at the current date, so the first date picker opens on today; later pickers open
        // on the last chosen date.
        myCalendar = Calendar.getInstance();

    }

    /**
     * registration reads this label back, so the text formatted by UiHelper.getSimpleDate is what
     * gets sent.
     */
    private void updateLabel()
    {

        birthday_text.setText(UiHelper.getSimpleDate(myCalendar.getTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The settings item is consumed without any action; every other item goes to the default
        // handling.
        return item.getItemId() == R.id.actionSettings || super.onOptionsItemSelected(item);
    }
private void CreateFileUnkown()
{
}
    /**
     * Accepts any image type through a chooser; the pick comes back in onActivityResult under
     * SELECT_PICTURE.
     */
    public void avatar(View v)
    { 
    	Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		 startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
    }


	    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    logMsg("onActivityResult result " + resultCode);
	
	    switch (requestCode) {
	        case SELECT_PICTURE:
	            // A cancelled chooser leaves file and the avatar image as they were.
	            if(resultCode == RESULT_OK)
	            {
	
	                Uri selectedImageUri = data.getData();
	                // The content URI is turned into a file path so the file can be decoded here
	                // and attached later by registration.
	                file = new File(getRealPathFromURI(selectedImageUri));
	                // decodeFile returns null when the file cannot be decoded, which clears the
	                // avatar image, while file stays set and is still uploaded.
	                Bitmap bmImg = BitmapFactory.decodeFile(file.getAbsolutePath());
	                avatar.setImageBitmap(bmImg);
	            }
	        break;
	    }

	}

    /**
     * Every check runs before anything is sent, so all errors show at once; the post happens only
     * when none failed.
     */
    public void registration(View v)
    {
        String userName = mEditFields[EDIT_NAME].getText().toString();
        String userLastName = mEditFields[EDIT_LASTNAME].getText().toString();
        String userEmail = mEditFields[EDIT_EMAIL].getText().toString();
        String pwd = mEditFields[EDIT_PASSWORD].getText().toString();
        String pwd_again = mEditFields[EDIT_PASSWORD_AGAIN].getText().toString();
        String birthday = birthday_text.getText().toString();
        missing = false;
        // The birthday is a TextView, not an EditText, so an empty value reveals the separate
        // error text instead of setting an error on the field.
        if (TextUtils.isEmpty(birthday))
        {
        	missing = true;
            mBirthdayErrorText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(userName))
        {
        	missing = true;
            mEditFields[EDIT_NAME].setError(getString(R.string.missingName));
        }
        if (TextUtils.isEmpty(userLastName))
        {
        	missing = true;
            mEditFields[EDIT_LASTNAME].setError(getString(R.string.missingLastName));
        }
        if (TextUtils.isEmpty(userEmail))
        {
        	missing = true;
            mEditFields[EDIT_EMAIL].setError(getString(R.string.missingEmail));
        }
        if (TextUtils.isEmpty(pwd))
        {
        	missing = true;
            mEditFields[EDIT_PASSWORD].setError(getString(R.string.missingPassword));
        }
        if (TextUtils.isEmpty(pwd_again))
        {
        	missing = true;
            mEditFields[EDIT_PASSWORD_AGAIN].setError(getString(R.string.missingPasswordAgain));
        }
        // Runs even when both are empty; two empty strings are equal, so then only the
        // missing-field errors apply. A mismatch flags the second field with an empty error
        // message and shows a toast.
        if (!pwd.equals(pwd_again))
        {
        	missing = true;
        	mEditFields[EDIT_PASSWORD_AGAIN].setError("");
        	Toast.makeText(getApplicationContext(), "Nezhodujú sa heslá", Toast.LENGTH_SHORT).show();
        }
        if(!missing)
        {
        	// A dialog left from an earlier tap is closed before the reference is replaced, so it
        	// does not stay on screen.
        	if(pDialog != null)
        	{
        		pDialog.dismiss();
        	}
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Loading");
                pDialog.setIndeterminate(false);
                // The user can dismiss the dialog, but that does not cancel the request.
                pDialog.setCancelable(true);
                pDialog.show();
        	RequestParams params = new RequestParams();
        	 try
        	 {
        		 // Maps the index from setDrawables: 0 gives "woman", any other value gives "man".
        		 if(gender == 0)
        		 {
        			 gender_text = "woman";
        		 }
        		 else
        		 {
        			 gender_text = "man";
        		 }
		        userName = mEditFields[EDIT_NAME].getText().toString();
		        userLastName = mEditFields[EDIT_LASTNAME].getText().toString();
		        userEmail = mEditFields[EDIT_EMAIL].getText().toString();
		        // Reads the repeated password; here it equals the first one, since a mismatch
		        // would have set missing.
		        pwd = mEditFields[EDIT_PASSWORD_AGAIN].getText().toString();
		        // Slashes in the label become dashes, so a label of 12/05/1990 is sent as
		        // 12-05-1990.
		        birthday = birthday_text.getText().toString().replace("/", "-");
			        params.put("user_name", userName);
			        params.put("user_lastname", userLastName);
			        params.put("user_email", userEmail);
			        params.put("user_password", pwd);
			        params.put("user_birthday", birthday);
			        Log.i("GENDER_TEXT", gender_text);
			        params.put("user_gender", gender_text);
			        // The avatar part is added only after a picture was chosen. put throws
			        // FileNotFoundException when the file cannot be opened, and then the toast
			        // shows and the request is still posted without the avatar.
			        if(file != null)
			        	params.put("user_avatar",  file);
	    
	    		 }
			        catch(FileNotFoundException e){
			        	Toast.makeText(getApplicationContext(), "Avatar sa nedá otvoriť", Toast.LENGTH_SHORT).show();
			        }
    		client.post("https://go-api.example/testuser", params, new TextHttpResponseHandler() 
    		 {

			     @Override
			     public void onSuccess(int statusCode, Header[] headers, String response)
			     {
			    	int errorcode;
			         try {
						// The response must be a JSON object with a checker object holding an
						// integer errorcode; anything else lands in the catch block.
						errorcode = new JSONObject(response).getJSONObject("checker").getInt("errorcode");
				    	// errorcode 3 keeps the user on the screen with a toast and -1 means
				    	// success; any other code shows no toast and leaves the dialog open.
				    	if(errorcode == 3)
				    	{
				    		Toast.makeText(getApplicationContext(), "Email už existuje", Toast.LENGTH_SHORT).show();
                            if (pDialog != null) pDialog.dismiss();
				    	}
				    	else if(errorcode == -1)
				    	{
                            if (pDialog != null) pDialog.dismiss();
				    		Toast.makeText(getApplicationContext(), "User pridaný", Toast.LENGTH_SHORT).show();
				    		// Returns to the login screen through onBackPressed, which also
				    		// finishes this activity.
				    		onBackPressed();
				    	}
					} catch (JSONException e) {
						e.printStackTrace();
                        if (pDialog != null) pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Registrácia zlyhala", Toast.LENGTH_SHORT).show();
					}
			    	
			    	// Logged for every response that reaches onSuccess, whatever the errorcode or
			    	// parse result.
			    	Log.i("USPEŠNOSŤ", "SUCCESS");
			     }
			
			     @Override
			     public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error)
			     {
			    	 // responseBody may be null, and String.valueOf then logs "null".
			    	 Log.i("ERROR", String.valueOf(responseBody));
			    	 if (pDialog != null) pDialog.dismiss();
			    	 Toast.makeText(getApplicationContext(), "Registrácia zlyhala", Toast.LENGTH_SHORT).show();
			     }
			
			 });
       }
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();

        switch (viewId) 
        {
            // These indices follow the order of GENDER_RADIO_BUTTONS: female 0, male 1.
            case R.id.radioBtnMale:
                setDrawables(1);
                break;
            case R.id.radioBtnFemale:
                setDrawables(0);
                break;
            case R.id.birthday_text:
                // Opens on myCalendar's date; picking a date stores it, hides the birthday error
                // and refreshes the label.
                new DatePickerDialog(ActivityRegister.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth)
                    {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mBirthdayErrorText.setVisibility(View.GONE);
                        updateLabel();
                    }

                },
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                ).show();
                break;
            // Same picker as for the birthday label, so tapping the error text also lets the user
            // choose a date.
            case R.id.birthdayErrorText:
                new DatePickerDialog(ActivityRegister.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth)
                    {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mBirthdayErrorText.setVisibility(View.GONE);
                        updateLabel();
                    }

                },
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                ).show();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Starts the login screen before the default handling finishes this activity, so going
        // back always leads there.
        startActivity(new Intent(this, ActivityLogin.class));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        logMsg("onDestroy");
        // Closes a dialog that is still open so it does not outlive the activity's window.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        super.onDestroy();
    }

    private void logMsg(String msg)
    {
        UiHelper.logMsgWithClassName(this, msg);
    }
    /**
     * The DATA column of the first row is returned. With no cursor, no row or no DATA value the
     * URI's own path is returned.
     */
    private String getRealPathFromURI(Uri contentURI)
    {
		 Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		 if (cursor == null) 
		 {
		     return contentURI.getPath();
		 } else 
		 {
		     int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		     String str = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
		     cursor.close();
		     return str != null ? str : contentURI.getPath();
		 }
	} 

	// Default scheme registry, without the trust-all SSL socket factory
	private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
	/**
	 * Stores pohlavie as gender and gives the matching button the click drawable and the other one
	 * noclick; for example, 1 marks the male button and clears the female one.
	 */
	private void setDrawables(int pohlavie)
	{
	    gender = pohlavie;
	    Log.i("CATEGORY", String.valueOf(pohlavie));
	    for (int i = 0; i < GENDER_RADIO_BUTTONS.length; i++) 
	    {
	        mGenderRadioBtns[i].setCompoundDrawablesWithIntrinsicBounds(pohlavie == i ? R.drawable.click : R.drawable.noclick, 0, 0, 0);
	    }
	}
	
}
