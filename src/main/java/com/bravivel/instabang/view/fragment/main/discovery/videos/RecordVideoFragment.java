/*
 * Records a profile video of up to VIDEO_DURATION_LIMIT seconds through the system video-capture
 * intent, then opens the player fragment with the file's path. On API 23 and up, a tap on the
 * record frame first checks camera, microphone and both storage permissions. The camera launches
 * from that tap only when all four are already granted. The result comes back in onActivityResult
 * under RECORD_VIDEO_CODE. There the returned uri is resolved to a file path, or copied into the
 * cache when it has none, before the path goes into the new fragment's arguments.
 */
package com.bravivel.instabang.view.fragment.main.discovery.videos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the user's profile video with the phone's camera app and hands it on to
 * UserVideoPlayerFragment (index 15) to watch and upload.
 */
public class RecordVideoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "RecordVideoFragment";
    /**
     * Identifies camera results in onActivityResult; results with any other code are ignored
     * there.
     */
    static final int RECORD_VIDEO_CODE = 3000;
    /**
     * Seconds, passed to the camera app as EXTRA_DURATION_LIMIT.
     */
    static final int VIDEO_DURATION_LIMIT = 30;

    /**
     * Set in onAttach; used to open the player fragment once a video has been recorded.
     */
    MainActivity mActivity;
    Typeface font;
    TextView recordHintTv, recordTv;
    FrameLayout recordFr;

    public RecordVideoFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        font = DialogsHelper.getRegular(getActivity());
        return inflater.inflate(R.layout.fragment_record_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordHintTv = (TextView) view.findViewById(R.id.recordHintTv);
        recordTv = (TextView) view.findViewById(R.id.recordTv);
        recordFr = (FrameLayout) view.findViewById(R.id.recordFr);
        recordHintTv.setTypeface(font);
        recordTv.setTypeface(font);
        recordFr.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recordFr:
                // Below API 23, permissions come with the install, so the camera opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    // once granted, MainActivity runs the camera
                    List<String> list = checkListPermission();
                    // Null means permissions were just requested, so this tap does not open the
                    // camera.
                    if (list != null && list.isEmpty()) {
                        RunCamera();
                    }
                } else {
                    RunCamera();
                }
                break;
        }
    }

    /**
     * Returns null after requesting whichever of camera, microphone, write storage and read
     * storage is not granted, and an empty list when all four are granted. The answer goes to the
     * activity under REQUEST_VIDEO_MULTIPLE_PERMISSIONS.
     */
    public List<String> checkListPermission() {
        String camera_permission = Manifest.permission.CAMERA;
        String audio_permission = Manifest.permission.RECORD_AUDIO;
        String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

        int permissionCamera = ContextCompat.checkSelfPermission(getActivity(), camera_permission);
        int permissionAudio = ContextCompat.checkSelfPermission(getActivity(), audio_permission);
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int reedPermission = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(camera_permission);
        }
        if (permissionAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(audio_permission);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(WRITE_EXTERNAL_STORAGE);
        }
        if (reedPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    MainActivity.REQUEST_VIDEO_MULTIPLE_PERMISSIONS);
            return null;
        }
        return listPermissionsNeeded;
    }

    public void RunCamera() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_DURATION_LIMIT);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(videoIntent, RECORD_VIDEO_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, a missing intent or a missing uri is dropped with no message.
        if (requestCode == RECORD_VIDEO_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri videoUri = data.getData();
            // A null path means the uri has no local file behind it, which leads to the cache copy
            // below.
            String videoPath = FileUtils.getPath(getActivity(), videoUri);
            Log.e(TAG, "recorded video " + videoUri + " / " + videoPath);
            if (videoPath == null) {
                // no file behind the camera app's uri: keep a copy in the cache
                try {
                    // The file name is fixed, so each new recording that needs a copy overwrites
                    // the previous one.
                    File videoFile = new File(getActivity().getCacheDir(), "user_video.mp4");
                    InputStream is = getActivity().getContentResolver().openInputStream(videoUri);
                    FileUtils.copyInputStreamToFile(is, videoFile);
                    videoPath = videoFile.getAbsolutePath();
                } catch (IOException e) {
                    // On failure videoPath stays null and the user gets the error toast below.
                    e.printStackTrace();
                }
            }
            if (videoPath != null) {
                Bundle b = new Bundle();
                b.putString("videoPath", videoPath);
                // The path travels under "videoPath", the key UserVideoPlayerFragment reads in
                // onAttach.
                mActivity.SetCurentFragment(15, 0, true, 0, b);
            } else {
                Toast.makeText(getActivity(), "Error, unable to read recorded video", Toast.LENGTH_LONG).show();
            }
        }
    }
}
