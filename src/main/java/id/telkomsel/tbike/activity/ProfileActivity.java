/*
 * Lets the signed-in user view and edit their profile. onCreate wires the form and at once posts
 * the session username to load the profile. That response fills the fields, the avatar, the gender
 * highlight and the locally stored user info. Saving first validates name, phone and email. With a
 * new camera or gallery picture it uploads the JPEG and passes the name the server returns into
 * the update request; otherwise it sends the avatar name from the load. A Facebook login token can
 * also be posted separately to link the account.
 */
package id.telkomsel.tbike.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.custom.CircleImageView;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.MultipartRequest;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.CommonHandler;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends LocalizationActivity implements View.OnClickListener {
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private EditText inputFullname;
    private EditText inputEmail;
    private EditText inputPhone;
    private EditText inputDob;
    private EditText inputUsername;
    private LinearLayout genderMale;
    private LinearLayout genderFemale;
    private TextView maleLabel;
    private View maleBorder;
    private TextView femaleLabel;
    private View femaleBorder;
    private Button saveButton;
    private CircleImageView circleImageView;
    private LoginButton fbConnectButton;
    private CallbackManager callbackManager;
    /**
     * Decoded gallery image; only the gallery path writes it.
     */
    private Bitmap bitmap;
    /**
     * Picture that a save uploads. Both the camera and the gallery path set it, and it is read
     * only when is_profile_picture_changed is true.
     */
    private Bitmap imageBitmap;
    /**
     * Folder where the camera writes imgName + ".jpg" and from which afterImageTaken reads it
     * back. getPhotoFileUri and startCamera build the same path themselves and create it when
     * missing.
     */
    private File mediaStorageDir;
    /**
     * Compiled once in onCreate and reused by every isEmailValid call.
     */
    private Pattern emailPattern;
    private SessionHandler session;
    /**
     * Spinner over the avatar; only the avatar load in getUserData hides it, on success or
     * failure.
     */
    private ProgressBar progressIcon;


    /**
     * Starting position of the date picker; month is zero-based, so 0 is January. No code here
     * changes these three values, so the picker opens on them rather than on the loaded birth
     * date.
     */
    private int year = 1990;
    private int month = 0;
    private int day = 1;
    /**
     * 1 is male and 2 is female. It stays 0 until a load succeeds or a gender is tapped, and in
     * that case a save sends 0.
     */
    private int selectedGender;
    /**
     * These request codes tell onActivityResult and onRequestPermissionsResult which request
     * answered. They have to differ from each other and from the codes the Facebook button uses,
     * because unmatched codes are forwarded to callbackManager.
     */
    private int SELECT_FILE_REQCODE = 1337;
    private int CAMERA_REQCODE = 31337;
    private int CAMERA_PERM_REQCODE = 100;
    /**
     * Base name for both the camera file and the uploaded part, so each capture overwrites the
     * previous profile.jpg.
     */
    private String imgName = "profile";
    /**
     * Both picture paths set this, and nothing here sets it back to false. Once a picture is
     * chosen, every later save in this activity uploads it again.
     */
    private boolean is_profile_picture_changed = false;
    /**
     * Avatar name sent when the picture is unchanged; it stays "noProfile" if the profile load
     * never succeeds.
     */
    private String imageNamefromServer = "noProfile";

    //date format dd-MM-yyyy
    private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The session is created first because setDefaultLanguage needs its stored locale, and
        // both calls run before super.onCreate.
        session = new SessionHandler(this);
        setDefaultLanguage(session.getLocale());

        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialised before setContentView inflates the layout holding the
        // LoginButton. The callback manager created here later receives forwarded activity
        // results.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.title_activity_profile);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Stored in the field for afterImageTaken; the directory itself is not created here.
        mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile_picture");

        emailPattern = Pattern.compile(EMAIL_PATTERN);
        inputFullname = findViewById(R.id.input_fullname);
        inputEmail = findViewById(R.id.input_email);
        inputPhone = findViewById(R.id.input_phone);
        inputDob = findViewById(R.id.input_dob);
        inputUsername = findViewById(R.id.input_username);
        genderMale = findViewById(R.id.gender_male);
        genderFemale = findViewById(R.id.gender_female);
        maleLabel = findViewById(R.id.male_label);
        maleBorder = findViewById(R.id.male_border);
        femaleLabel = findViewById(R.id.female_label);
        femaleBorder = findViewById(R.id.female_border);
        saveButton = findViewById(R.id.save_button);
        circleImageView = findViewById(R.id.profile_picture);
        fbConnectButton = findViewById(R.id.fb_connect);
        progressIcon = findViewById(R.id.progressIcons);

        genderMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderChangeListener(1); // pass 1 as male
            }
        });

        genderFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderChangeListener(2); // pass 2 as female
            }
        });

        fbConnectButton.setOnClickListener(this);
        // A successful Facebook login hands its access token to connectToFacebook. Results reach
        // this callback only through callbackManager.onActivityResult in onActivityResult.
        fbConnectButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("faceeeeee", "access token received");
                connectToFacebook(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(ProfileActivity.this, "Connect attempt canceled.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(ProfileActivity.this, "Connect attempt failed.", Toast.LENGTH_SHORT).show();
            }
        });

        // Nothing is sent unless attemptToSave passes. With a new picture, the update waits for
        // the upload and runs inside its response. Otherwise it goes out at once with the loaded
        // avatar name.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attemptToSave()) {
                    if (is_profile_picture_changed) {
                        uploadImage(imageBitmap);
                    } else {
                        // Values are read from the form at click time, including the username that
                        // the load put into the field.
                        String username = inputUsername.getText().toString();
                        String fullname = inputFullname.getText().toString();
                        String email = inputEmail.getText().toString();
                        String phone = inputPhone.getText().toString();
                        Date date = null;
                        // An empty or malformed birth date leaves date null, and updateUserData
                        // then sends no dob.
                        try {
                            date = sdf.parse(inputDob.getText().toString());
                        } catch (ParseException e) {
                        }
                        updateUserData(imageNamefromServer, username, fullname, email, phone, selectedGender, date);
                    }
                }
            }
        });

        inputDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 999 is the only id for which onCreateDialog returns a date picker.
                showDialog(999);
            }
        });

        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });

        // Shown before the load answers, so a save after a failed load keeps the session's username.
        inputUsername.setText(session.getUsername());
        // Loading is asynchronous; the rest of the form stays empty until the response arrives.
        getUserData();
    }

    /**
     * Posts the token as {"token": ...} and shows a toast chosen by the boolean "status" of the
     * reply. A reply that is not JSON or lacks "status" only prints a stack trace. The progress
     * dialog is modal and not cancellable, and both listeners dismiss it.
     */
    public void connectToFacebook(String tokenString) {
        JSONObject json = new JSONObject();
        try {
            json.put("token",tokenString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog progressDialog = ProgressDialog.show(ProfileActivity.this, "", getString(R.string.please_wait), true, false);
        StringRequestAsJson stringRequest = new StringRequestAsJson(ProfileActivity.this, json, Request.Method.POST, "https://server.example:443/tbike/mobile_home/connect_facebook", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonData = new JSONObject(response);
                    if (jsonData.getBoolean("status")) {
                        //status true success
                        Toast.makeText(ProfileActivity.this,"Success connect to facebook",Toast.LENGTH_SHORT).show();
                    } else {
                        //status false failed
                        Toast.makeText(ProfileActivity.this,"Failed connect to facebook",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ProfileActivity.this, getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show();
            }
        });

        TbikeRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * call gender listener where its passed as int
     * 1 is set as male and 2 is set as female
     * @param gender 1 for male, 2 for female
     */
    private void genderChangeListener(int gender) {
        // Any value other than 1 takes the female branch and stores 2, so a gender_id of 0 or 3 is
        // shown and saved as female. The chosen option turns accent-coloured with a red icon, and
        // the other turns grey.
        if (gender == 1) {
            selectedGender = 1;
            //male selected
            maleLabel.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.colorAccent));
            maleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_male_red_24, 0, 0, 0);
            maleBorder.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.colorAccent));
            femaleLabel.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.dark_grey_2));
            femaleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_female_grey_24, 0, 0, 0);
            femaleBorder.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.dark_grey_2));
        } else {
            //female selected
            selectedGender = 2;
            maleLabel.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.dark_grey_2));
            maleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_male_grey_24, 0, 0, 0);
            maleBorder.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.dark_grey_2));
            femaleLabel.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.colorAccent));
            femaleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_female_red_24, 0, 0, 0);
            femaleBorder.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.colorAccent));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker's latest selectable date is now minus 17 years; any id other than 999 gets
        // null. Activity's managed dialogs keep the created picker, so this runs once for 999 and
        // the max date is fixed at that moment.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -17);
        if (id == 999) {
            DatePickerDialog picker = new DatePickerDialog(this, myDateListener, year, month, day);
            picker.getDatePicker().setMaxDate(c.getTimeInMillis());
            return picker;
        }
        return null;
    }

    /**
     * The picker's max date already blocks most late choices, and this listener checks again
     * against now minus 17 years, with the chosen day set to 23:59. If the limit falls on day D at
     * 14:00, choosing D gives D 23:59, which is later, so the min-age toast shows. Choosing D−1
     * gives D−1 23:59, which passes and fills the field.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar minimumDOB = Calendar.getInstance();
            minimumDOB.add(Calendar.YEAR, -17);
            Calendar selectedDOB = Calendar.getInstance();
            selectedDOB.set(Calendar.YEAR, year);
            selectedDOB.set(Calendar.MONTH, month);
            selectedDOB.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            selectedDOB.set(Calendar.HOUR_OF_DAY, 23);
            selectedDOB.set(Calendar.MINUTE, 59);
            if (selectedDOB.getTimeInMillis() > minimumDOB.getTimeInMillis()) {
                //show min age error
                Toast.makeText(ProfileActivity.this, getString(R.string.min_age), Toast.LENGTH_SHORT).show();
            } else {
                setDOB(selectedDOB);
            }
        }
    };

    /**
     * set date to date edittext
     * @param date date to show
     */
    private void setDOB(Calendar date) {
        // Shown as dd-MM-yyyy, the same form the save handler parses back with this sdf.
        inputDob.setText(sdf.format(date.getTime()));
    }

    /**
     * validate all user data use on this screen
     * such as full name, phone, and email
     * @return return false if not valid
     */
    private boolean attemptToSave() {
        // Every check runs even after a failure, so each bad field gets its error. focusView keeps
        // only the first bad field, in the order name, phone, email.
        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the save attempt.
        String fullname = inputFullname.getText().toString();
        String phone = inputPhone.getText().toString();
        String email = inputEmail.getText().toString();

        // Check for a non-empty full name.
        if (TextUtils.isEmpty(fullname)) {
            inputFullname.setError(getString(R.string.error_field_required));
            focusView = inputFullname;
            cancel = true;
        }

        // Check for a valid phone, if the user entered one.
        if (TextUtils.isEmpty(phone) || phone.length() < 9 || phone.length() > 15) {
            inputPhone.setError(getString(R.string.error_invalid_phone));
            focusView = (focusView == null) ? inputPhone : focusView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email) || !isEmailValid(email)) {
            inputEmail.setError(getString(R.string.error_invalid_email));
            focusView = (focusView == null) ? inputEmail : focusView;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, since every check that sets cancel also
        // sets focusView.
        if (cancel) {
            // There was an error; don't attempt to save and focus the first
            // form field with an error.
            focusView.requestFocus();
        }

        return !cancel;
    }

    /**
     * email validation
     * @param email email to check
     * @return return true for valid input email
     */
    private boolean isEmailValid(String email) {
        // matches() requires the whole string to fit EMAIL_PATTERN, not just a part of it.
        Matcher matcher = emailPattern.matcher(email);
        return matcher.matches();
    }

    /**
     * show a dialog to take a picture or choose one from the gallery
     */
    private void showPicker() {
        // A choice is recognised by comparing its text with the same string resources, so the
        // three labels must differ. The camera goes through the permission check, and the gallery
        // starts an image pick under SELECT_FILE_REQCODE.
        final CharSequence[] items = {getString(R.string.take_picture), getString(R.string.choose_from_lib), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.take_picture))) {
                    captureImage();
                } else if (items[item].equals(getString(R.string.choose_from_lib))) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), SELECT_FILE_REQCODE);
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * button for option menu use for back to previous screen
     * @param item selected menu item
     * @return true if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * get photo uri of user profile that captured
     * with specific filename
     * @param fileName name of the photo file
     * @return file uri, or null if external storage is not available
     */
    private Uri getPhotoFileUri(String fileName) {
        // Returns a file URI for fileName in the profile_picture folder, or null when external
        // storage is unavailable. A failed mkdirs is not acted on, so the URI can point into a
        // folder that does not exist.
        if (CommonHandler.isExternalStorageAvailable()) {
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile_picture");

            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            }

            return Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + fileName));
        }

        return null;
    }

    /**
     * start camera and save the result in the profile picture directory
     */
    private void startCamera(){
        // From Lollipop on, the camera gets a content URI from FileProvider, whose authority
        // string has to match a provider declared for the app. Older versions get a plain file URI
        // from getPhotoFileUri, which is null without external storage. On newer versions nothing
        // starts if no camera app resolves or storage is unavailable; on older ones only a missing
        // camera app blocks the start.
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (intentCamera.resolveActivity(getPackageManager()) != null && CommonHandler.isExternalStorageAvailable()) {
                File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile_picture");

                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                }
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.tbike.android.provider", new File(mediaStorageDir.getPath() + File.separator + imgName + ".jpg")));
                startActivityForResult(intentCamera, CAMERA_REQCODE);
            }
        } else {

            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(imgName + ".jpg"));
            if (intentCamera.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intentCamera, CAMERA_REQCODE);
            }
        }
    }

    /**
     * capture image to get user profile data from camera
     * check camera permission before start
     * if not valid
     * will request permission to access user camera
     */
    private void captureImage() {
        //check camera permission
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //request camera permission
            ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_REQCODE);
        } else {
            //start camera
            startCamera();
        }
    }

    /**
     * Method that will called after an image was taken with the camera
     */
    private void afterImageTaken() {
        // Shown straight from the file the camera wrote. The name is reused for every capture, and
        // this load skips Glide's disk cache.
        Glide.with(this).load(new File(mediaStorageDir, imgName + ".jpg")).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).into(circleImageView);
        //get bitmap from selected image
        imageBitmap = BitmapFactory.decodeFile(new File(mediaStorageDir, imgName + ".jpg").getAbsolutePath());
        is_profile_picture_changed = true;
    }

    /**
     * on request permission result
     * @param requestCode request code
     * @param permissions requested permissions
     * @param grantResults grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // On a grant, captureImage runs again, passes the permission check and opens the camera.
        // On a denial where Android still allows asking, a dialog offers to request again;
        // otherwise, as after "don't ask again", only a toast appears.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERM_REQCODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    //show permission require and denied, show custom dialog alert
                    DialogBuilder dialogBuilder = new DialogBuilder(ProfileActivity.this, "Need Camera Permission", "This app needs access to camera");
                    dialogBuilder.show_with_dualbutton("grant", new Callable<Void>() {
                        @Override
                        public Void call() {
                            //grant
                            ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_REQCODE);
                            return null;
                        }
                    }, getString(R.string.cancel), null);
                } else {
                    Toast.makeText(this, "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("resulttttt","is called reqCode: "+requestCode+" resCode: "+resultCode);
        // Only RESULT_OK results are routed. Gallery and camera codes go to their handlers, and
        // any other code, such as the Facebook login's, goes to callbackManager. A result that is
        // not RESULT_OK is not forwarded anywhere.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE_REQCODE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == CAMERA_REQCODE) {
                afterImageTaken();
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    /**
     * select from gallery from on activity result
     * @param data result intent holding the selected image
     */
    private void onSelectFromGalleryResult(Intent data) {

        // The picked image is decoded through the content resolver at full size and becomes the
        // upload picture. On IOException the previous picture and flag stay as they were.
        Uri selectedImage = data.getData();
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);

            circleImageView.setImageBitmap(bitmap);
            imageBitmap = bitmap;
            is_profile_picture_changed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get json data of user id
     * update user personal data used
     * get fullname, dob, email, phone, and gender
     */
    private void getUserData() {
        //set json data
        JSONObject json = new JSONObject();
        try {
            // The profile is requested by the session username.
            json.put("username", session.getUsername());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog progressDialog = ProgressDialog.show(ProfileActivity.this, "", getString(R.string.please_wait), true, false);
        StringRequestAsJson stringRequest = new StringRequestAsJson(ProfileActivity.this, json, Request.Method.POST, "https://server.example:443/tbike/mobile_home/profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Fields are filled in a fixed order, and a JSONException such as a missing key
                // stops processing there. Without "email", for example, email, phone, gender,
                // avatar and session stay unchanged, and the progress icon is not hidden.
                progressDialog.dismiss();
                Log.d("getUserData", response);
                try {
                    JSONObject jsonData = new JSONObject(response);
                    JSONObject data = jsonData.getJSONObject("data");

                    Calendar calendar = Calendar.getInstance();
                    // dob arrives as epoch milliseconds, the same form updateUserData sends back.
                    calendar.setTimeInMillis(data.getLong("dob"));
                    setDOB(calendar);
                    inputFullname.setText(data.getString("full_name"));
                    inputEmail.setText(data.getString("email"));
                    inputPhone.setText(data.getString("phone"));
                    inputUsername.setText(session.getUsername());
                    selectedGender = data.getInt("gender_id");
                    imageNamefromServer = data.getString("user_avatar");
                    // An empty avatar name falls back to "icon_user.png", which is then both
                    // loaded and stored in the session.
                    if(imageNamefromServer==null||imageNamefromServer.isEmpty()){
                        imageNamefromServer = "icon_user.png";
                    }
                    Log.d("imgnameeee", "https://server.example:443/tbike/resources/" + imageNamefromServer);
                    //update locally
                    session.updateUserInfo(data.getString("full_name"), session.getUsername(), data.getString("phone"), data.getString("email"), sdf.format(calendar.getTime()), data.getInt("gender_id"), session.getLanguage(), imageNamefromServer);
                    // Both Glide outcomes hide the progress icon. Returning false lets Glide still
                    // apply the image, or its error handling, to circleImageView.
                    Glide.with(ProfileActivity.this).load("https://server.example:443/tbike/resources/" + imageNamefromServer).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressIcon.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressIcon.setVisibility(View.GONE);
                            return false;
                        }
                    }).crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).into(circleImageView);
                    // Applies the loaded gender to the two options; a value other than 1 or 2 is
                    // rewritten to 2 here.
                    genderChangeListener(selectedGender);
                } catch (JSONException e) {
                    Log.d("err-getUserData", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Errors go to the shared default listener, which is given the application
                // context.
                DefaultResponseErrorListener.getInstance(getApplicationContext()).onErrorResponse(error);
            }
        });

        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * upload image that user selected
     * change image to byte array
     * @param bitmap image to upload
     */
    private void uploadImage(final Bitmap bitmap) {

        // The bitmap is JPEG-encoded at quality 100 and sent as one part keyed "file", named
        // imgName + ".jpg" with type image/jpeg. The reply's "name" becomes the avatar name in the
        // following updateUserData. A reply without "name" only prints a stack trace. A network
        // error only logs and closes the dialog, so no profile data is saved.
        final ProgressDialog loading = ProgressDialog.show(this, "", getString(R.string.please_wait), true, false);

        //Creating parameters array
        final HashMap<String, byte[]> params = new HashMap<>();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        params.put("file", baos.toByteArray());

        MultipartRequest multipartRequest = new MultipartRequest("https://server.example:443/tbike/resources/upload/", null,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        loading.dismiss();
                        Log.d("xxxxxxxx", "successs => " + response.data.toString());

                        // The reply bytes become a String in the platform default charset.
                        String json = new String(response.data);

                        Log.d("xxxxxxx",json);

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            Log.d("xxxxx",jsonObject.toString());
                            String image_url = jsonObject.getString("name");

                            //uploaded file name will returned and replace at image name
                            String username = inputUsername.getText().toString();
                            String fullname = inputFullname.getText().toString();
                            String email = inputEmail.getText().toString();
                            String phone = inputPhone.getText().toString();
                            Date date = null;
                            try {
                                date = sdf.parse(inputDob.getText().toString());
                            } catch (ParseException e) {
                            }

                            updateUserData(image_url,username, fullname, email, phone, selectedGender, date);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("xxxxxxx", "on error => " + error);
                        loading.dismiss();
                    }
                })
                {
                @Override
                protected Map<String, MultipartRequest.DataPart> getDataParts() {
                    Map<String, MultipartRequest.DataPart> params_ = new HashMap<>();

                    for(Map.Entry<String, byte[]> entry : params.entrySet()) {
                        String key = entry.getKey();
                        byte[] value = entry.getValue();
                        params_.put(key, new DataPart(imgName + ".jpg", value, "image/jpeg"));
                    }
                    // After the parts are copied the source map is cleared, so a second call would
                    // return no parts.
                    params.clear();
                    return params_;
                }
            };

        // Uses a 30 000 ms timeout, zero retries and a backoff multiplier of 1, so a failed upload
        // is not resent.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));

        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * updating user data from http request
     * @param imageURL avatar name
     * @param username username
     * @param fullname full name
     * @param email email
     * @param phone phone number
     * @param selectedGender 1 for male, 2 for female
     * @param date date of birth
     */
    private void updateUserData(final String imageURL, final String username, final String fullname, final String email, final String phone, final int selectedGender, final Date date) {
        // This local formatter hides the dd-MM-yyyy field sdf. The session date written below is
        // therefore year-month-day, while getUserData writes day-month-year for the same date.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //set json data
        JSONObject json = new JSONObject();
        try {
            json.put("user_avatar", imageURL);
            json.put("username", username);
            json.put("full_name", fullname);
            json.put("email", email);
            json.put("phone", phone);
            json.put("gender_id", selectedGender);
            // The server receives the birth date as epoch milliseconds, the same form getUserData
            // reads; with no date (an empty field) none is sent.
            json.put("dob", date == null ? null : date.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, false);
        StringRequestAsJson stringRequest = new StringRequestAsJson(this, json, Request.Method.POST, "https://server.example:443/tbike/mobile_home/profile/update", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("updateUserData", response);
                try {
                    JSONObject jsonData = new JSONObject(response);
                    // progressDialog is dismissed only after "status" is read, so a reply without
                    // it prints a stack trace and leaves the dialog open. On false, the server's
                    // "message" is shown.
                    boolean status = jsonData.getBoolean("status");
                    progressDialog.dismiss();
                    if (status) {
                        // The session keeps the values that were sent, including imageURL, so an
                        // uploaded picture's name replaces the loaded one there as well.
                        session.updateUserInfo(fullname, username, phone, email, date == null ? null : sdf.format(date), selectedGender, session.getLanguage(), imageURL);
                        //show success change data
                        DialogBuilder dialogBuilder = new DialogBuilder(ProfileActivity.this, "", getString(R.string.data_saved));
                        dialogBuilder.show_and_finish();
                    } else {
                        //failed changes user data
                        DialogBuilder dialogBuilder = new DialogBuilder(ProfileActivity.this, "", jsonData.getString("message"));
                        dialogBuilder.show_and_dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A connection error only closes the dialog and shows a toast; session and form
                // stay as they were.
                Log.d("err-updUserData", error + "");
                progressDialog.dismiss();
                Toast.makeText(ProfileActivity.this, getString(R.string.connection_problem_try), Toast.LENGTH_LONG).show();
            }
        });

        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    @Override
    public void onClick(View view){
        view.getId();
    }
}
