/*
 * Collects the sign-up form and the sign-in choices and hands each one to the host activity
 * through OnFragmentInteractionListener; the fragment makes no server request itself. Register
 * bundles all four fields, Login passes only the username and password, and Google only signals
 * the tap. Facebook login is run here: onCreate registers a callback on a CallbackManager, the
 * Facebook button starts the login from the activity, and on success the access token string goes
 * to the host.
 */
package com.torrono.ipictorialmusic.Activities.OpeningActivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.torrono.ipictorialmusic.R;

import java.util.Arrays;

public class RegisterFragment extends Fragment {
    //region Variables
    public CallbackManager callbackManager;
    /**
     * Set in onAttach and cleared in onDetach; every button handler and the Facebook success
     * callback report through it.
     */
    private OnFragmentInteractionListener mListener;
    private EditText etUsername;
    private EditText etPassword;
    private EditText etEmail;
    private EditText etPhone;
    //endregion

    //region Public Static Methods
    public static RegisterFragment newInstance() {
        // No arguments are needed, since the form starts empty.
        return new RegisterFragment();
    }
    //endregion

    //region Life Cycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RegisterActivity forwards its activity results to this manager, which hands the
        // Facebook login result to the callback below.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the token string is passed on; a cancelled or failed login is just logged
                // and the form stays as it is.
                mListener.onFacebookSignInButtonClicked(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Log.d("facebook", "login cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("facebook", "login failed: " + e.getMessage());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        setUpViews(v);
        return v;
    }

    private void setUpViews(View v) {
        // The fields are kept so the click handlers read the text as it is at tap time, not when
        // the views were built.
        etUsername = v.findViewById(R.id.username);
        etPassword = v.findViewById(R.id.password);
        etEmail = v.findViewById(R.id.email);
        etPhone = v.findViewById(R.id.phone);
        Button btnRegister = v.findViewById(R.id.register_button);
        Button btnLogin = v.findViewById(R.id.login_button);
        Button btnFacebook = v.findViewById(R.id.facebook_button);
        Button btnGoogle = v.findViewById(R.id.google_button);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host reads these four keys; values are the raw text, possibly empty, with no
                // trimming or checks here.
                Bundle args = new Bundle();
                args.putString("username", etUsername.getText().toString());
                args.putString("password", etPassword.getText().toString());
                args.putString("email", etEmail.getText().toString());
                args.putString("phoneNumber", etPhone.getText().toString());
                mListener.onRegisterButtonClicked(args);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login sends only the username and password; email and phone are ignored.
                mListener.onLoginButtonClicked(etUsername.getText().toString(), etPassword.getText().toString());
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the activity, so the result arrives in RegisterActivity's
                // onActivityResult, which passes it on to callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile"));
            }
        });

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onGoogleSignInButtonClicked();
            }
        });
    }
    //endregion

    //region Interface Methods
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here at attach time, with the
            // activity named in the message.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity, with one method per button; the Facebook one is called
     * after a successful login with its token, not on the tap itself.
     */
    public interface OnFragmentInteractionListener {
        void onRegisterButtonClicked(Bundle args);
        void onLoginButtonClicked(String username, String password);
        void onFacebookSignInButtonClicked(String token);
        void onGoogleSignInButtonClicked();
    }
    //endregion
}
