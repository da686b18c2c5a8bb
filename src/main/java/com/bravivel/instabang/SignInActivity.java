/*
 * Hosts sign-in as one container whose content is swapped among four fragment instances made with
 * the activity. It reads the user and the invited flag from the launching intent, sets up the
 * shared image loader, and starts on fragment 0. Fragment 1 is refilled with the user's profile
 * fields each time it is shown. Finishing registration either routes to fragment 2 or hands the
 * user and the three lists to MainActivity. Fragment 3 opens only after the SMS and contacts
 * permissions are granted.
 */
package com.bravivel.instabang;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.fragment.signin.ChooseFragment;
import com.bravivel.instabang.view.fragment.signin.ChooseFrendToShareFragment;
import com.bravivel.instabang.view.fragment.signin.SendShareFragment;
import com.bravivel.instabang.view.fragment.signin.SignInFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class SignInActivity extends AppCompatActivity {
    private static final String TAG = "SignInActivity";
    public final static int REQUEST_CONTACTS_MULTIPLE_PERMISSIONS = 144;
    /**
     * Each fragment is created once per activity and reused by index, so reopening one shows the
     * same instance with its fields intact.
     */
    public final Fragment[] fragmentArray = new Fragment[]{
            new ChooseFragment(),//0
            new SignInFragment(),//1
            new SendShareFragment(),//2
            new ChooseFrendToShareFragment()//3
    };
    public boolean invited_friends;
    public AppBarLayout appbLay;
    public Toolbar toolbar;
    public ArrayList<String> religions = new ArrayList<>();
    public ArrayList<String> organizations = new ArrayList<>();
    public ArrayList<String> gender = new ArrayList<>();
    private User user;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        appbLay = (AppBarLayout) findViewById(R.id.appbLay);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This is null when the intent has no "datan" extra; SetCurentFragment(1, ...) reads its
        // fields and so needs it.
        user = getIntent().getParcelableExtra("datan");
        invited_friends = getIntent().getBooleanExtra("invited_friends", false);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        // On recreation the fragment manager restores the container and back stack itself, so
        // adding fragment 0 again would stack a second copy.
        if (savedInstanceState == null) {
            SetCurentFragment(0, 1, false, 0);
        }
    }

    /**
     * Replaces the container's content with fragmentArray[index]. Every call pushes onto the back
     * stack: addToBackStack only decides whether the entry is named by the fragment's tag or left
     * unnamed. direction is not read.
     */
    public void SetCurentFragment(int index, int direction, boolean addToBackStack, int type) {
        Log.e(TAG, "SetCurentFragment " + index + " addToBackStack= " + addToBackStack);
        Fragment fragment = fragmentArray[index];
        if (index == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("name", user.getName());
            bundle.putString("gender", user.getGender());
            bundle.putString("birthday", user.getBirthday());
            bundle.putString("work", user.getWorkName());
            bundle.putString("fbId", user.getFbId());
            // A fragment that has been active can refuse a second setArguments call, so a reused
            // instance has its existing Bundle emptied and refilled instead.
            if (fragment.getArguments() == null)
                fragment.setArguments(bundle);
            else {
                fragment.getArguments().clear();
                fragment.getArguments().putAll(bundle);
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        transaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getTag());
        } else {
            transaction.addToBackStack(null);
        }
        // Allowing state loss lets a call made after the activity saved its state commit instead
        // of throwing; the change may then not survive recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The first fragment is on the back stack too, so a count of 1 means only it is showing.
        // Popping it would leave an empty container, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /* registration done: the invite gate first, then the main screen */
    public void startMainActivity() {
        // Not yet invited: the activity shows fragment 2 and returns without starting
        // MainActivity.
        if (!invited_friends) {
            SetCurentFragment(2, 0, false, 0);
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("datan", user);
        intent.putStringArrayListExtra("gender", gender);
        intent.putStringArrayListExtra("religion", religions);
        intent.putStringArrayListExtra("org", organizations);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when SEND_SMS and READ_CONTACTS are both granted. Otherwise it requests
     * just the missing ones and returns false, and the answer comes later to
     * onRequestPermissionsResult. Example: SEND_SMS granted and READ_CONTACTS not, so the request
     * holds only READ_CONTACTS.
     */
    public boolean getContacts() {
        int permissionSEND_SMS = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int permissionREAD_CONTACTS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionSEND_SMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (permissionREAD_CONTACTS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CONTACTS_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted, and nothing happens. A single
        // denial stops here, so fragment 3 opens only when every requested permission was granted.
        if (requestCode == REQUEST_CONTACTS_MULTIPLE_PERMISSIONS && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "contacts and sms permissions not granted");
                    return;
                }
            }
            SetCurentFragment(3, 0, true, 0);
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public User getUser_2() {
        return user;
    }

    public List<String> getReligions() {
        return religions;
    }

    public List<String> getOrganizations() {
        return organizations;
    }

    public List<String> getGender() {
        return gender;
    }
}
