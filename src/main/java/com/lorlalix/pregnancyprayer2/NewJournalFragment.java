/*
 * Shows an overlay for writing a journal entry with an optional photo and saves the entry to the
 * local SQLite database. One id, built in onCreateView from the device id and the current time,
 * ties everything together: it names the cropped image file, the image record, the upload and the
 * entry's uniqueID. Tapping the image launches the camera (request PICKED), whose result goes to
 * CropImage (request CROPPED); the crop result is recorded, shown and sets imageTaken. Save builds
 * journalEntry and then either hands the image to FireBaseMedia or, with no image, calls
 * saveJournalEntry("-") directly, after which the overlay fades out and removes itself.
 */
package com.lorlalix.pregnancyprayer2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.lorlalix.pregnancyprayer2.CropFunctions.CropImage;
import com.lorlalix.pregnancyprayer2.ImageSync.FireBaseMedia;
import com.lorlalix.pregnancyprayer2.data.JournalModel;
import com.lorlalix.pregnancyprayer2.data.UserModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;

public class NewJournalFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    EditText txtTitle, txtCompose;
    ImageButton cmdCloseLightbox;
    Button cmdSave;
    Context mActivity;
    ImageView imgAtt;
    File mypath;
    /**
     * CROPPED and PICKED are the request codes that onActivityResult switches on, so they must
     * differ.
     */
    final int CROPPED = 3;  //request code for start activity for crop intent
    final int PICKED = 4;
    String fileNameAwaitingCrop;
    /**
     * Points at the raw camera file at first and, after a crop, at the cropped file;
     * uploadToFireBase sends whatever it holds.
     */
    Uri mImageCaptureUri;
    private Bitmap mBitmap;
    String path_image;
    /**
     * Filled when Save is pressed and read later by saveJournalEntry, so saveJournalEntry relies
     * on the Save handler having run first.
     */
    JournalModel journalEntry;
    /**
     * uniqueID is fixed for the life of the view; firebaseDownloadUrl starts empty.
     */
    String uniqueID, firebaseDownloadUrl;
    /**
     * Set only by loadImage; it decides whether Save uploads an image or saves the entry at once.
     */
    boolean imageTaken;
    String savedFileName;
    View rootView;

    private OnFragmentInteractionListener mListener;

    public NewJournalFragment() {
        // Required empty public constructor
    }



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewJournalFragment.
     */
    public static NewJournalFragment newInstance(String param1, String param2) {
        NewJournalFragment fragment = new NewJournalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_new_journal, container, false);

        mActivity = getActivity();
        // mActivity is set first because generateUniqueID reads the device id through it; for
        // device id "abc" at 1000 ms the id is "abc_1000".
        uniqueID = generateUniqueID();
        imageTaken = false;
        firebaseDownloadUrl = "";

        txtTitle = (EditText) rootView.findViewById(R.id.txtTitle);
        txtCompose = (EditText) rootView.findViewById(R.id.txtCompose);
        imgAtt = (ImageView) rootView.findViewById(R.id.imgAtt);

        cmdCloseLightbox = (ImageButton) rootView.findViewById(R.id.cmdCloseLightBox);
        cmdCloseLightbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLightbox();
            }
        });

        cmdSave = (Button) rootView.findViewById(R.id.cmdSave);
        cmdSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the body is required; an empty title is saved as an empty topic.
                if (txtCompose.getText().toString().equals("")) {
                    CommonFunctions common = new CommonFunctions(mActivity);
                    common.ShowErrorBox ("Please enter your content before proceeding." , "Main");

                } else {


                    //upload picture to firebase
                    GlobalVariables global = new GlobalVariables(mActivity);
                    journalEntry = new JournalModel();
                    UserModel usr = global.getMyRegistrationDetails();
                    journalEntry.userID = usr.id;
                    DateTime currentDate = new DateTime();
                    // Joda's DateTime.toString gives an ISO-8601 timestamp with the device's zone
                    // offset.
                    journalEntry.date = currentDate.toString();
                    journalEntry.topic = txtTitle.getText().toString();
                    journalEntry.notes = txtCompose.getText().toString();
                    // attachments is set to uniqueID plus ".png" even when no photo was taken.
                    journalEntry.attachments = uniqueID + ".png";
                    journalEntry.uniqueID = uniqueID;

                    uploadToFireBase();

                    // closeLightbox runs right after the upload is started or the entry is saved,
                    // without waiting for an upload to finish.
                    closeLightbox();
                }

            }
        });

        imgAtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhoto();
            }
        });




        return rootView;

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void uploadToFireBase(){

        //first check if they selected an image
        if(imageTaken){
            //upload
            String fileName = uniqueID;
            FireBaseMedia fb = new FireBaseMedia(mActivity, "journalUpload");
            fb.UploadFile(mImageCaptureUri, fileName);
        }else {
            // With no image, "-" is stored as the download URL.
            saveJournalEntry("-");
        }
    }

    /**
     * Writes journalEntry as a row in JournalEntries, then starts the upward sync, shows a toast
     * and asks the host HomeActivity to reload its list. Returns 1 only if every step completes;
     * any exception, including a failed insert or a host that is not a HomeActivity, is printed
     * and gives 0, and a failure after the insert leaves the row in place.
     */
    public int saveJournalEntry(String firebaseDownloadUrl){

        journalEntry.firebaseDownloadUrl = firebaseDownloadUrl;

        int success = 0;
        try {
            //save locally.
            DBHelperNew helper = new DBHelperNew(mActivity);
            SQLiteDatabase database = helper.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", journalEntry.id);
            values.put("date", journalEntry.date);
            values.put("pregnancyDay", journalEntry.pregnancyDay);
            values.put("topic", journalEntry.topic);
            values.put("notes", journalEntry.notes);
            values.put("attachments", journalEntry.attachments);
            values.put("prayer", journalEntry.prayer);
            values.put("timeStamp", journalEntry.timeStamp);
            values.put("synced", 0);
            values.put("source", "mobile");
            values.put("firebaseDownloadUrl", journalEntry.firebaseDownloadUrl);
            values.put("uniqueID", journalEntry.uniqueID);

            // insertOrThrow raises on a failed insert, which skips the sync, toast and reload and
            // returns 0.
            database.insertOrThrow("JournalEntries", null, values);

            database.close();

            //sync journal entries
            UpSync upSync = new UpSync(mActivity);
            upSync.CheckAndSendJournaEntries();

            Toast.makeText(mActivity, "New journal entry successfully created!", Toast.LENGTH_LONG).show();

            ((HomeActivity) mActivity).reloadJournalEntries();
            success = 1;

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return success;

    }

    public void closeLightbox(){

        // The fragment is removed only when the fade-out ends, so the view stays on screen for the
        // animation's length; getActivity must still return the host at that point.
        Animation anim =  AnimationUtils.loadAnimation(getActivity(), R.anim.lightbox_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation arg0) {
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lightbox_fade_out, 0, R.anim.lightbox_fade_out, 0).remove(NewJournalFragment.this).commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });

        getView().startAnimation(anim);

    }

    public void TakePhoto() {
        // Creates the PregnancyPrayer/Images folder under external storage when it is missing;
        // every capture targets the same img_raw.png path inside it.
        File photopath = Environment.getExternalStorageDirectory();
        File mypath = new File(photopath.getPath(),"/PregnancyPrayer/Images");
        if (!mypath.exists()){
            mypath.mkdirs();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/img_raw.png";
        File newfile = new File(photoPath);

        mImageCaptureUri = Uri.fromFile(newfile);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri contentUri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", newfile);

            //Get resolve activity and grant permissions
            List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                mActivity.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }
        else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newfile));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no camera app resolves the intent, nothing is started and the tap has no effect.
        if(intent.resolveActivity(mActivity.getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(intent, PICKED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the previous image and imageTaken
        // unchanged.
        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
                case CROPPED:  //for getting crop image
                    // A crop result counts only if it carries extras; the record is then saved
                    // with the bare uniqueID as file name, mImageCaptureUri moves to the cropped
                    // file and the preview is loaded.
                    if(data.getExtras() != null)
                    {
                        CommonFunctions common = new CommonFunctions(mActivity);
                        //save to database
                        saveImageRecord(getPictureFileName());

                        if(data != null)
                        {
                            mImageCaptureUri = getImagePath();
                        }
                        loadImage();
                    }
                    break;

                case PICKED:
                    Uri imageUri = null;
                    // With EXTRA_OUTPUT set, the camera may return no Intent, so getData can
                    // throw; the catch leaves imageUri null and the raw file path is used.
                    try{
                        imageUri = data.getData();
                    }catch (Exception ex){

                    }

                    String fileName = getPictureFileName();
                    String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/img_raw.png";

                    if(imageUri != null) {
                        // When a Uri was returned, OpenFilesPath turns it into a file path; if
                        // that throws, the raw path stays.
                        try {
                            OpenFilesPath opener = new OpenFilesPath();

                            String temp_path = opener.getPath(mActivity, imageUri);

                            photoPath = temp_path;
                        } catch (Exception ex) {

                        }
                    }


                    //the cropped image is written to its own file so the raw image stays untouched.
                    String newFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/" + fileName + ".png";
                    fileNameAwaitingCrop = fileName + ".png";

                    // CropImage gets the source in "image-path" and the target as a plain string
                    // under both EXTRA_OUTPUT and "output"; for id abc_1000 the target is
                    // .../PregnancyPrayer/Images/abc_1000.png.
                    Intent intent = new Intent(mActivity, CropImage.class);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, newFile);
                    intent.putExtra("output", newFile);

                    intent.putExtra("image-path", photoPath);
                    startActivityForResult(intent, CROPPED);
                    break;
            }
        }
    }

    /**
     * Picasso loads asynchronously, so imageTaken becomes true as soon as the load is requested,
     * even if the file then fails to load and the add_image fallback shows.
     */
    public void loadImage(){
        Uri imageUri = getImagePath();
        Picasso.get().load(imageUri.toString()).placeholder(R.drawable.add_image).error(R.drawable.add_image).into(imgAtt);
        imageTaken = true;
    }

    public String generateUniqueID(){
        DateTime currentTime = new DateTime();
        String deviceID = GlobalVariables.getDeviceID(mActivity);
        return deviceID + "_" + String.valueOf(currentTime.getMillis());
    }

    public String getPictureFileName() {
        return uniqueID;
    }

    /**
     * Always the cropped file's path, for id abc_1000 .../PregnancyPrayer/Images/abc_1000.png,
     * whether or not the file exists yet.
     */
    public Uri getImagePath(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images";
        String fileName = uniqueID + ".png";
        Uri newUri = Uri.fromFile(new File(path + "/" + fileName));
        return newUri;
    }

    /**
     * Adds a tblTakenImages row that stores the relative folder rather than a full path, with
     * uploaded and synced at 0 and "-" as the upload date; SQLiteDatabase.insert returns -1 on
     * failure instead of throwing, so a failed insert is not reported here.
     */
    public void saveImageRecord(String fileName){

        try{

            DBHelperNew helper = new DBHelperNew(mActivity);
            SQLiteDatabase database = helper.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", 0);
            values.put("fileName", fileName);
            values.put("filePath", "/PregnancyPrayer/Images");
            values.put("uploaded", 0);
            values.put("synced", 0);
            values.put("uploadDate", "-");
            values.put("takenDate", GlobalVariables.getCurrentDateTime());

            database.insert("tblTakenImages", null, values);
            database.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
