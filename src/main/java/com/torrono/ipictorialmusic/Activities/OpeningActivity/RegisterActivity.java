/*
 * Runs the app's sign-in and sign-up screen and the short survey that follows a new account.
 * onCreate either sends an already logged-in user straight to MainActivity or shows
 * RegisterFragment, which calls back into this activity for Google, Facebook, password login and
 * registration. Each path sends a request through ApiClient. On success it stores the returned JWT
 * and the logged-in flag in SettingHelper, logs a Firebase Analytics event, and opens either the
 * survey (new accounts) or MainActivity (existing ones). Survey pages report back through
 * onContinueBtnPressed with their page number, which picks the next page, and skipping or
 * finishing the last page leaves for MainActivity.
 */
package com.torrono.ipictorialmusic.Activities.OpeningActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.SurveyPage1Fragment;
import com.torrono.ipictorialmusic.SurveyPage2Fragment;
import com.torrono.ipictorialmusic.SurveyPage3Fragment;
import com.torrono.ipictorialmusic.SurveyPageEndFragment;
import com.torrono.ipictorialmusic.Utilities.Utils;
import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.model.ErrorHandlingAdapter;
import com.torrono.ipictorialmusic.model.ErrorHandlingHelper;
import com.torrono.ipictorialmusic.model.SettingHelper;
import com.torrono.ipictorialmusic.models.ErrorModel;
import com.torrono.ipictorialmusic.models.request.LoginRequestModel;
import com.torrono.ipictorialmusic.models.request.RegisterRequestModel;
import com.torrono.ipictorialmusic.models.request.SocialLoginRequestModel;
import com.torrono.ipictorialmusic.models.response.LoginResponseModel;
import com.torrono.ipictorialmusic.models.response.RegisterResponseModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the listener for RegisterFragment and all four survey fragments, so every button in
 * the flow is handled here and the fragments only report presses.
 */
public class RegisterActivity extends AppCompatActivity implements RegisterFragment.OnFragmentInteractionListener, SurveyPage1Fragment.OnBtnPressedListener, SurveyPage2Fragment.OnBtnPressedListener, SurveyPage3Fragment.OnBtnPressedListener, SurveyPageEndFragment.OnBtnPressedListener
{
    /**
     * Both this field and the next hold this activity, set in onCreate. The anonymous Retrofit
     * callbacks below need them for toasts, error display and analytics, because inside a callback
     * `this` means the callback object.
     */
    private AppCompatActivity activity;
    private Context context;
    /**
     * Stays null when onCreate finds the user already logged in, so onActivityResult checks it
     * before use.
     */
    private RegisterFragment registerFragment;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult and compared in onActivityResult, so the
     * Google sign-in result can be told apart from other results, such as the Facebook ones
     * forwarded to the fragment.
     */
    private int RC_SIGN_IN = 12443;
    private CallbackManager callbackManager;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        activity = this;

        // The flag is saved by every successful login or registration below. Once it is set, later
        // launches skip the form entirely, and the Google client below is still built before the
        // activity finishes.
        if (SettingHelper.getInstance().getIsLoggedIn())
        {
            goToMainActivity();
        }
        else
        {
            // Uses replace rather than add, so the container holds exactly one fragment, which the
            // survey transactions later swap out.
            registerFragment = RegisterFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, registerFragment).commit();
        }

        // requestIdToken with the web client id makes the returned account carry an ID token,
        // which handleSignInResult sends to the server; requestEmail adds the email address to the
        // account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override public void onGoogleSignInButtonClicked()
    {
        // Opens Google's account picker. The outcome comes back through onActivityResult under
        // RC_SIGN_IN, not as a return value here.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The token supplied by RegisterFragment is sent unchanged to the server's Facebook login
     * endpoint, and the server's reply decides between sign-up and login.
     */
    @Override public void onFacebookSignInButtonClicked(String token)
    {
        SocialLoginRequestModel socialLoginRequestModel = new SocialLoginRequestModel(token);
        Call<RegisterResponseModel> call = ApiClient.create().loginFacebook(socialLoginRequestModel);

        call.enqueue(new ErrorHandlingAdapter.MyCallback<RegisterResponseModel>()
        {
            @Override public void success(Response<RegisterResponseModel> response)
            {
                // The JWT and the flag are saved before branching, so both the sign-up and the
                // login path leave the user authenticated. A new user who quits during the survey
                // is therefore sent straight to MainActivity on the next launch.
                SettingHelper.getInstance().saveJwtToken(response.body().access_token);
                SettingHelper.getInstance().saveIsLoggedIn(true);

                // The server, not the client, decides whether this social account was just
                // created. A new account gets the survey, and an existing one goes to
                // MainActivity.
                if (response.body().isNewUser)
                {
                    // Sign Up

                    Bundle loginParams = new Bundle();
                    loginParams.putString("method", "sign_up_method");

                    FirebaseAnalytics.getInstance(context).logEvent("sign_up", loginParams);

                    Toast.makeText(getApplicationContext(), "Successfully Signed up", Toast.LENGTH_LONG).show();

                    // The first survey page replaces the register fragment without being added to
                    // the back stack. Pressing back there does not return to the register form.
                    // The answer may come while the app is in the background, after the state was
                    // saved, so the commit allows that.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit)
                            .replace(R.id.container, SurveyPage1Fragment.newInstance(null, null), "page_one")
                            .commitAllowingStateLoss();
                }
                else
                {
                    // Login

                    Bundle loginParams = new Bundle();
                    loginParams.putString("method", "login_method");

                    FirebaseAnalytics.getInstance(context).logEvent("login", loginParams);

                    Toast.makeText(getApplicationContext(), "Successfully Logged in", Toast.LENGTH_LONG).show();

                    goToMainActivity();
                }
            }

            @Override public void unexpectedError(Throwable t)
            {
            }

            @Override public void unauthenticated(Response<?> response)
            {
            }

            @Override public void clientError(Response<?> response, ErrorModel error)
            {
                // clientError receives the parsed ErrorModel, while serverError below only has the
                // raw response, so the two call different showErrors overloads.
                ErrorHandlingHelper.showErrors(error, activity);
            }

            @Override public void serverError(Response<?> response)
            {
                ErrorHandlingHelper.showErrors(response, activity);
            }

            @Override public void networkError(IOException e)
            {
            }
        });
    }

    /**
     * Every result is first handed to the Facebook CallbackManager held by the fragment, then
     * checked for the Google request code. The null checks cover the case where no fragment was
     * created because the user was already logged in, and the case where the fragment has no
     * manager yet.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (registerFragment != null && registerFragment.callbackManager != null)
        {
            registerFragment.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN)
        {
            // The returned task is already finished. handleSignInResult only reads its outcome and
            // does not wait.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            // A failed or cancelled sign-in makes getResult throw ApiException, which skips the
            // whole server call and lands in the catch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.w("google", "account=" + account.getDisplayName());
            Log.w("google", "account=" + account.getEmail());
            Log.w("google", "account=" + account.getId());
            Log.w("google", "account=" + account.zab());
            Log.w("google", "account=" + account.zac());
            Log.w("google", "account=" + account.toString());

            // Accounts without a profile photo have no photo URL
            String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
            // Sends the Google ID token and the photo URL, which is null for accounts without a
            // photo.
            SocialLoginRequestModel socialLoginRequestModel = new SocialLoginRequestModel(account.getIdToken(), photoUrl);
            Call<RegisterResponseModel> call = ApiClient.create().loginGoogle(socialLoginRequestModel);

            call.enqueue(new ErrorHandlingAdapter.MyCallback<RegisterResponseModel>()
            {
                @Override public void success(Response<RegisterResponseModel> response)
                {
                    SettingHelper.getInstance().saveJwtToken(response.body().access_token);
                    SettingHelper.getInstance().saveIsLoggedIn(true);

                    if (response.body().isNewUser)
                    {
                        // Sign Up

                        Bundle loginParams = new Bundle();
                        loginParams.putString("method", "sign_up_method");

                        FirebaseAnalytics.getInstance(context).logEvent("sign_up", loginParams);

                        Toast.makeText(getApplicationContext(), "Successfully Signed up", Toast.LENGTH_LONG).show();

                        getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit)
                                .replace(R.id.container, SurveyPage1Fragment.newInstance(null, null), "page_one")
                                .commitAllowingStateLoss();
                    }
                    else
                    {
                        // Login

                        Bundle loginParams = new Bundle();
                        loginParams.putString("method", "login_method");

                        FirebaseAnalytics.getInstance(context).logEvent("login", loginParams);

                        Toast.makeText(getApplicationContext(), "Successfully Logged in", Toast.LENGTH_LONG).show();

                        goToMainActivity();
                    }
                }

                @Override public void unexpectedError(Throwable t)
                {
                }

                @Override public void unauthenticated(Response<?> response)
                {
                }

                @Override public void clientError(Response<?> response, ErrorModel error)
                {
                    ErrorHandlingHelper.showErrors(error, activity);
                }

                @Override public void serverError(Response<?> response)
                {
                    ErrorHandlingHelper.showErrors(response, activity);
                }

                @Override public void networkError(IOException e)
                {
                }
            });
        }
        catch (ApiException e)
        {
            // The failure is only logged. The user stays on the register form and sees no message.
            Log.w("google", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Reads the four fields RegisterFragment packs into the bundle under these keys. The checks
     * run in a fixed order (username, password, email, phone), and only the first one that fails
     * shows its toast, so nothing is sent. For example, username "abc" (3 characters) shows only
     * the username message, even if the password is also empty.
     */
    @Override public void onRegisterButtonClicked(Bundle args)
    {
        String username = args.getString("username");
        String password = args.getString("password");
        String email = args.getString("email");
        String phoneNumber = args.getString("phoneNumber");

        // Usernames need at least 4 characters, and the same minimum applies in
        // onLoginButtonClicked.
        if (username != null && username.length() >= 4)
        {
            // Passwords need at least 6 characters, the same minimum onLoginButtonClicked applies.
            if (password != null && password.length() >= 6)
            {
                if (email != null && Utils.isEmailValid(email))
                {
                    // A phone number passes on length alone (at least 6 characters); its content
                    // is not checked here.
                    if (phoneNumber != null && phoneNumber.length() >= 6)
                    {
                        // The constructor takes email, username, phone and password in that order,
                        // which differs from the order of the checks above.
                        RegisterRequestModel registerRequestModel = new RegisterRequestModel(email, username, phoneNumber, password);
                        Call<RegisterResponseModel> call = ApiClient.create().register(registerRequestModel);

                        call.enqueue(new ErrorHandlingAdapter.MyCallback<RegisterResponseModel>()
                        {
                            @Override public void success(Response<RegisterResponseModel> response)
                            {
                                // A successful registration is always treated as a new account.
                                // There is no isNewUser check, so the survey always follows.
                                SettingHelper.getInstance().saveJwtToken(response.body().access_token);
                                SettingHelper.getInstance().saveIsLoggedIn(true);

                                // Sign Up

                                Bundle loginParams = new Bundle();
                                loginParams.putString("method", "sign_up_method");

                                FirebaseAnalytics.getInstance(context).logEvent("sign_up", loginParams);

                                Toast.makeText(getApplicationContext(), "Successfully Signed up", Toast.LENGTH_LONG).show();

                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit)
                                        .replace(R.id.container, SurveyPage1Fragment.newInstance(null, null), "page_one")
                                        .commitAllowingStateLoss();
                            }

                            @Override public void unexpectedError(Throwable t)
                            {
                            }

                            @Override public void unauthenticated(Response<?> response)
                            {
                            }

                            @Override public void clientError(Response<?> response, ErrorModel error)
                            {
                                ErrorHandlingHelper.showErrors(error, activity);
                            }

                            @Override public void serverError(Response<?> response)
                            {
                                ErrorHandlingHelper.showErrors(response, activity);
                            }

                            @Override public void networkError(IOException e)
                            {
                            }
                        });
                    }
                    else
                    {
                        Toast.makeText(activity, "Phone is too short!", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(activity, "Email is not valid!", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(activity, "Password is too short!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(activity, "Username is too short!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Login applies the same username and password length rules as registration but has no email
     * or phone checks. On success it always goes to MainActivity and never to the survey.
     */
    @Override public void onLoginButtonClicked(String username, String password)
    {
        if (username != null && username.length() >= 4)
        {
            if (password != null && password.length() >= 6)
            {
                LoginRequestModel loginRequestModel = new LoginRequestModel(username, password);
                Call<LoginResponseModel> call = ApiClient.create().login(loginRequestModel);

                call.enqueue(new ErrorHandlingAdapter.MyCallback<LoginResponseModel>()
                {
                    @Override public void success(Response<LoginResponseModel> response)
                    {
                        SettingHelper.getInstance().saveJwtToken(response.body().access_token);
                        SettingHelper.getInstance().saveIsLoggedIn(true);

                        // Login

                        Bundle loginParams = new Bundle();
                        loginParams.putString("method", "login_method");

                        FirebaseAnalytics.getInstance(context).logEvent("login", loginParams);

                        Toast.makeText(getApplicationContext(), "Successfully Logged in", Toast.LENGTH_LONG).show();

                        goToMainActivity();
                    }

                    @Override public void unexpectedError(Throwable t)
                    {
                    }

                    @Override public void unauthenticated(Response<?> response)
                    {
                    }

                    @Override public void clientError(Response<?> response, ErrorModel error)
                    {
                        ErrorHandlingHelper.showErrors(error, activity);
                    }

                    @Override public void serverError(Response<?> response)
                    {
                        ErrorHandlingHelper.showErrors(response, activity);
                    }

                    @Override public void networkError(IOException e)
                    {
                    }
                });
            }
            else
            {
                Toast.makeText(activity, "Password is too short!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(activity, "Username is too short!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * pageNum identifies the survey page that was just finished: 0 opens page two, 1 opens page
     * three, 2 opens the end page, and 3 leaves for MainActivity. Any other value does nothing.
     */
    @Override public void onContinueBtnPressed(int pageNum)
    {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        switch (pageNum)
        {
            case 0:
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit)
                        .replace(R.id.container, SurveyPage2Fragment.newInstance(null, null), "page_two")
                        .addToBackStack(null)
                        .commit();

                break;
            case 1:
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit)
                        .replace(R.id.container, SurveyPage3Fragment.newInstance(null, null), "page_three")
                        .addToBackStack(null)
                        .commit();

                break;
            case 2:
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit)
                        .replace(R.id.container, SurveyPageEndFragment.newInstance(null, null), "page_end")
                        .addToBackStack(null)
                        .commit();

                break;
            case 3:
                // Called from the end page (pageNum 3), which finishes the survey.
                goToMainActivity();

                break;
        }
    }

    /**
     * Any survey page can skip, which ends the survey at once without storing anything here.
     */
    @Override public void onSkipBtnPressed()
    {
        goToMainActivity();
    }

    /**
     * The single exit from this activity, used after login, at the end or skip of the survey, and
     * in onCreate for users who are already logged in.
     */
    void goToMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes this activity from the task, so pressing back in MainActivity does not
        // return to the sign-in screen.
        finish();
    }
}
