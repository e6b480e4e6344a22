/*
 * Edits an existing journal entry, taken from GlobalVariables as the clicked journal, and lets the
 * user replace its picture. The entry's attachments file name minus ".png" becomes uniqueID, which
 * links the cropped image file, the image record and the row that saving updates. Tapping the
 * picture runs a two-step chain through onActivityResult: the camera writes a raw image, then
 * CropImage writes the cropped copy under uniqueID. Saving rebuilds the entry from the form,
 * updates the matching JournalEntries row, starts a journal upload, refreshes HomeActivity and
 * fades the fragment out.
 */
package com.lorlalix.pregnancyprayer2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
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
import androidx.fragment.app.FragmentTransaction;

import com.lorlalix.pregnancyprayer2.CropFunctions.CropImage;
import com.lorlalix.pregnancyprayer2.data.JournalModel;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The host must implement OnFragmentInteractionListener, and saving casts it to HomeActivity.
 */
public class EditJournalFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    Context mActivity;
    View v;
    ImageButton cmdCloseLightbox;
    JournalModel journal;
    Button cmdSave;
    EditText txtTitle;
    EditText txtCompose;
    ImageView imgAtt;
    String uniqueID;
    Uri mImageCaptureUri;
    /**
     * These request codes tell onActivityResult which step finished: CROPPED for the crop activity
     * and PICKED for the camera.
     */
    final int CROPPED = 3;
    final int PICKED = 4;


    public EditJournalFragment() {
        // Required empty public constructor
    }

    public static EditJournalFragment newInstance(String param1, String param2) {
        EditJournalFragment fragment = new EditJournalFragment();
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
        v = inflater.inflate(R.layout.fragment_edit_journal, container, false);
        mActivity = this.getActivity();
        GlobalVariables g = new GlobalVariables(mActivity);
        // journal must be loaded before generateUniqueID and LoadOldJournal, since both read it. A
        // null attachments name would throw in generateUniqueID.
        journal = g.getClickedJournal();
        uniqueID = generateUniqueID();
        txtTitle = (EditText)v.findViewById(R.id.txtTitle);
        txtCompose = (EditText)v.findViewById(R.id.txtCompose);
        imgAtt = (ImageView)v.findViewById(R.id.imgAtt);
        cmdCloseLightbox = (ImageButton)v.findViewById(R.id.cmdCloseLightBox);
        cmdCloseLightbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLightbox();
            }
        });
        cmdSave = (Button)v.findViewById(R.id.cmdSave);
        cmdSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the body is required, so an empty title is saved as is.
                if(txtCompose.getText().toString().equals("")){
                    new CommonFunctions(mActivity).ShowErrorBox("Please enter your content before proceeding." ,"Main");
                    return;
                }
                GlobalVariables g = new GlobalVariables(mActivity);
                // A fresh model is built rather than editing journal, so any field not set here
                // keeps JournalModel's default when written. The date is reset to the current time
                // in Joda's ISO text form.
                JournalModel j = new JournalModel();
                j.userID =  g.getMyRegistrationDetails().id;
                j.date = new DateTime().toString();
                j.topic = txtTitle.getText().toString();
                j.notes = txtCompose.getText().toString();
                // Reusing uniqueID rebuilds the original attachments name, which is what
                // saveJournalEntry matches the row by. For example, "abc.png" gives uniqueID "abc"
                // and back to "abc.png".
                j.attachments = uniqueID + ".png";
                // saveJournalEntry returns 0 only when an exception is thrown. On success the
                // host, cast to HomeActivity, reloads its list before the fragment closes.
                if (saveJournalEntry(j) == 0) {
                    new CommonFunctions(mActivity).ShowErrorBox("Your journal entry could not be saved. Please try again." ,"Main");
                    return;
                }
                Toast.makeText(mActivity, "New journal entry successfully created!", Toast.LENGTH_LONG).show();
                ((HomeActivity)mActivity).reloadJournalEntries();
                closeLightbox();
            }
        });
        imgAtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhoto();
            }
        });

        // Runs after all views are bound, because it fills the text fields and the image view.
        LoadOldJournal();
        return  v;
    }

    public void LoadOldJournal(){
        txtTitle.setText(journal.topic);
        txtCompose.setText(journal.notes);
        loadImage();

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * Writes every column of the model into the JournalEntries row keyed by attachments, closes
     * the database, then asks UpSync to send journal entries. Returns 1 when all of this
     * completes, and 0 with a printed trace when any step throws.
     */
    public int saveJournalEntry(JournalModel jn) {
        int result = 0;
        try {

            DBHelperNew db = new DBHelperNew(mActivity);
            SQLiteDatabase sq = db.getReadableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("id", jn.id);
            cv.put("date", jn.date);
            cv.put("pregnancyDay", jn.pregnancyDay);
            cv.put("topic", jn.topic);
            cv.put("notes", jn.notes);
            cv.put("attachments", jn.attachments);
            cv.put("prayer", jn.prayer);
            cv.put("timeStamp", jn.timeStamp);
            cv.put("synced", 0);

            // The attachments name is the entry's key; synced 0 sends the change again.
            sq.update("JournalEntries", cv, "attachments = ?", new String[]{jn.attachments});
            sq.close();
            UpSync sync = new UpSync(mActivity);
            sync.CheckAndSendJournaEntries();
            result = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Plays the fade-out on the fragment's view and removes the fragment only in onAnimationEnd,
     * so the view stays visible while fading. getView must be non-null when this is called.
     */
    public void closeLightbox() {
        Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.lightbox_fade_out);
        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.lightbox_fade_out, 0, R.anim.lightbox_fade_out, 0);
                ft.remove(EditJournalFragment.this);
                ft.commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        View v = getView();
        v.startAnimation(animFadeOut);

    }

    File mypath;


    /**
     * Launches the system camera with its output aimed at a fixed img_raw.png, so each capture
     * overwrites the previous raw image. The result arrives in onActivityResult as PICKED.
     */
    public void TakePhoto() {


        //OS Camera


        File photo = null;
        // The Images folder is created first so the camera has somewhere to write.
        File imageFolder = new File(android.os.Environment.getExternalStorageDirectory().getPath(), "/PregnancyPrayer/Images");
        //Create images folder if none exists...
        if (!imageFolder.exists()) imageFolder.mkdirs();
        String imageFile = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/" + "img_raw.png";
        photo = new File(imageFile);
        mImageCaptureUri = Uri.fromFile(photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From API 24 a file URI cannot be handed to another app, so a FileProvider content URI is
        // used, with the package name plus ".provider" as authority. Every activity able to handle
        // the capture intent is granted read and write access to it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri imageUri = FileProvider.getUriForFile(mActivity,
                    mActivity.getApplicationContext().getPackageName() + ".provider", photo);

            List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                mActivity.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no camera activity resolves, nothing is started and the tap has no effect.
        if (intent.resolveActivity(mActivity.getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(intent, PICKED);
        }


    }


    String fileNameAwaitingCrop;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path_image = "";

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case CROPPED:


                    // Records uniqueID, without extension, in the image table and reloads the
                    // picture. getImagePath finds it at Images/ plus attachments, the same file
                    // CropImage wrote as uniqueID + ".png".
                    if (data.getExtras() != null) {
                        path_image = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                        CommonFunctions d = new CommonFunctions(mActivity);
                        saveImageRecord(this.getPictureFileName());
                        loadImage();


                    }
                    break;
                case PICKED:


                    // data can be null when the camera writes to EXTRA_OUTPUT, and the empty catch
                    // then leaves imageUri null.
                    Uri imageUri = null;
                    try {
                        imageUri = data.getData();
                    } catch (Exception ex) {
                    }


                    String fileName = getPictureFileName();
                    // Defaults to the raw camera file. A returned URI that OpenFilesPath can
                    // resolve replaces it, and a failed lookup keeps the default.
                    path_image = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/" + "img_raw.png";


                    if (imageUri != null) {
                        try {

                            OpenFilesPath ofp = new OpenFilesPath();
                            path_image = ofp.getPath(mActivity, imageUri);
                        } catch (Exception ex) {

                        }

                    }

                    // The crop output is uniqueID + ".png" in the Images folder, so a new picture
                    // overwrites the entry's existing attachment file. For example, attachments
                    // "abc.png" gives Images/abc.png.
                    String outputPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/" + fileName + ".png";

                    //Perform Crop...
                    fileNameAwaitingCrop = fileName + ".png";
                    // Starts the crop step with the source in "image-path" and the destination in
                    // the output extra. Its result comes back as CROPPED.
                    Intent intent = new Intent(mActivity, CropImage.class);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputPath);
                    intent.putExtra("output", outputPath);
                    intent.putExtra("image-path", path_image);
                    startActivityForResult(intent, CROPPED);
                    break;
            }
        }

    }

    public void loadImage(){
        Uri imgUri = getImagePath();
        CommonFunctions cf = new CommonFunctions(mActivity);
        cf.loadJournalImage(imgAtt, imgUri, journal.id);
    }

    /**
     * Strips every ".png" occurrence from the attachments name, not only a trailing one, so
     * "abc.png" becomes "abc".
     */
    public String generateUniqueID(){
        String uniqueId = journal.attachments;
        uniqueId = uniqueId.replace(".png", "");
        return uniqueId;
    }

    public String getPictureFileName() {
        return uniqueID;
    }

    //Returns the URI of this journal entry's attachment image.
    public Uri getImagePath() {
        // Builds an absolute file URI under external storage, and the file need not exist yet.
        String desiredFileName = journal.attachments;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/" + desiredFileName;
        Uri imgUri = Uri.fromFile(new File(path));
        return imgUri;
    }



    /**
     * Inserts one tblTakenImages row for the picture, with the folder stored relative to external
     * storage and uploaded and synced both 0. Errors are printed and swallowed, so a failed insert
     * does not stop the image reload that follows.
     */
    public void saveImageRecord(String fileName) {


        try {

            DBHelperNew db = new DBHelperNew(mActivity);
            SQLiteDatabase sq = db.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", 0);
            cv.put("fileName", fileName);
            cv.put("filePath", "/PregnancyPrayer/Images");
            cv.put("uploaded", 0);
            cv.put("synced", 0);
            cv.put("uploadDate", "-");
            cv.put("takenDate", GlobalVariables.getCurrentDateTime());


            sq.insert("tblTakenImages", null, cv);
            sq.close();


        } catch (Exception ex) {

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
