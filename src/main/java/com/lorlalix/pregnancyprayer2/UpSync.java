/*
 * Pushes locally stored records to a remote server and flags them in the local SQLite database
 * once a reply says the server accepted them. SyncAll queues unsynced bookmark rows through
 * VolleyFunctions, then has ImageMethods upload image files whose rows are not yet flagged as
 * uploaded. Every send is asynchronous, so a row's flag is written later in a response callback
 * through tagTransactionAsSynced, tagImageAsUploaded or tagImageAsSynced. Journal entries,
 * feedback and profile registration go out through separate public methods built the same way: a
 * string map turned into a JSONObject and posted on the shared request queue from GlobalVariables.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lorlalix.pregnancyprayer2.ImageSync.ServiceGenerator;
import com.lorlalix.pregnancyprayer2.ImageSync.UploadService;
import com.lorlalix.pregnancyprayer2.data.BookmarkModel;
import com.lorlalix.pregnancyprayer2.data.FeedbackModel;
import com.lorlalix.pregnancyprayer2.data.ImageModel;
import com.lorlalix.pregnancyprayer2.data.JournalModel;
import com.lorlalix.pregnancyprayer2.data.PostResponse;
import com.lorlalix.pregnancyprayer2.data.UserModel;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class UpSync {

    /**
     * Context used for every database helper, request-queue lookup and UI call. The feedback
     * callbacks cast it to HomeActivity, so any instance used for SendFeedback must be built with
     * a HomeActivity or the cast throws ClassCastException.
     */
    Context mActivity;
    public UpSync(Context context)
    {
        mActivity = context;
    }
    /**
     * Both steps only read rows and enqueue network calls, and this method returns before any
     * reply arrives. No row is guaranteed to be flagged when it returns. Journal entries and image
     * metadata are not part of this pass.
     */
    public void SyncAll(){

        CheckAndSendBookmarks();
        ImageMethods iMethods = new ImageMethods();
        iMethods.checkAndUploadImages();

    }

    /**
     * Inner rather than static so that every method can reach mActivity on the enclosing UpSync.
     */
    class ImageMethods {

        /**
         * Each matching row starts its upload inside the loop while the cursor is still open. The
         * callbacks fire later and write the flag through their own database connection, after
         * this cursor and db are usually closed.
         */
        public void checkAndUploadImages(){
            List<ImageModel> images = new ArrayList<>();
            // In SQLite a NULL in uploaded makes "!= 1" unknown, so rows whose uploaded is NULL
            // are not selected. Only rows holding a non-NULL value other than 1 are retried.
            String selectQuery = "SELECT * FROM " + "tblTakenImages" + " WHERE " + "uploaded" + " != 1";
            DBHelperNew dbHelper = new DBHelperNew(mActivity);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        ImageModel image = new ImageModel();
                        image.FileName = (cursor.getString((cursor.getColumnIndex("fileName"))));
                        image.ImageType = (cursor.getString((cursor.getColumnIndex("imageType"))));
                        image.FilePath = (cursor.getString((cursor.getColumnIndex("filePath"))));
                        image.UploadDate = (cursor.getString((cursor.getColumnIndex("uploadDate"))));
                        image.TakenDate = (cursor.getString((cursor.getColumnIndex("takenDate"))));
                        image.ProjectID = (cursor.getInt(cursor.getColumnIndex("projectID")));
                        images.add(image);
                        // Only enqueues the upload. A row whose file upload fails keeps uploaded
                        // != 1 and is selected again on the next call.
                        uploadImage(image);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // A read error on one row, for example getColumnIndex returning -1 for a missing
                // column, ends the loop. Uploads already enqueued for earlier rows still run.
                e.printStackTrace();
            } finally {
                // The finally block closes the cursor and database on both normal and exceptional
                // exits.
                cursor.close();
                db.close();
            }
        }
        /**
         * Sends one image file as a multipart request and flags its row only after a 2xx reply.
         * The file path is the external storage root, then FilePath, then FileName plus ".png".
         * With FilePath "/Pictures/pp" and FileName "img1" the file is
         * "<root>/Pictures/pp/img1.png". FilePath is expected to start with a separator, because
         * the root and folder are joined by plain concatenation.
         */
        private void uploadImage(final ImageModel uploadImage) {
            UploadService service = ServiceGenerator.createService(UploadService.class);

            // The trailing separator lets FileName be appended directly when targetPathAndName is
            // built.
            String folder = uploadImage.FilePath + File.separator;

            //create Dirs
            File f = new File(Environment.getExternalStorageDirectory().getPath(), folder);
            // Only the directory is created. The image file itself is not checked here, so a
            // missing file surfaces only when the request body is written.
            if (!f.exists()) {
                f.mkdirs();
            }

            // getAbsolutePath and the getPath used above give the same root for the external
            // storage directory, so the created folder and the file path agree.
            String targetPathAndName = Environment.getExternalStorageDirectory().getAbsolutePath() + folder+uploadImage.FileName + ".png";
            File file = new File(targetPathAndName);

            // create RequestBody instance from file
            RequestBody requestFile = RequestBody.create(MediaType.parse(URLConnection.guessContentTypeFromName(file.getName())),file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

            // add another part within the multipart request
            String descriptionString = uploadImage.FileName;
            // The second part carries the bare FileName without ".png". The "picture" part carries
            // the on-disk name with the extension.
            RequestBody requestFileName =
                    RequestBody.create(
                            MultipartBody.FORM, descriptionString);

            // finally, execute the request
            Call<ResponseBody> call = service.upload(requestFileName,body);
            // Retrofit runs the call off the main thread and on Android delivers these callbacks
            // on the main thread. tagImageAsUploaded therefore writes to the database on the main
            // thread.
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       retrofit2.Response<ResponseBody> response) {
                    // Only a 2xx reply tags the row; any other status leaves it for the next pass.
                    if (response.isSuccessful()) {
                        tagImageAsUploaded(uploadImage.FileName);
                        Log.v("Upload", "success");
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // String.valueOf turns a null message into "null", because Android's Log
                    // methods throw when handed a null message. The row stays unflagged, so the
                    // next checkAndUploadImages pass retries it.
                    Log.e("Upload error:", String.valueOf(t.getMessage()));
                }
            });
        }

        /**
         * Matches on fileName alone, so every row that shares the name is flagged.
         * getReadableDatabase normally returns the same writable database the helper uses, and the
         * UPDATE relies on that.
         */
        public void tagImageAsUploaded(String fileName){
            //mark as uploaded
            String sql = "UPDATE " + "tblTakenImages" + " SET " + "uploaded" + " = 1" + " WHERE "+ "fileName" + " = ?";
            DBHelperNew dbHelper = new DBHelperNew(mActivity);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.execSQL(sql, new Object[]{ fileName });
            db.close();
        }

        public void setJournalPurchased(){

        }

        public void setDailyDevotionalPurchased()
        {

        }

        /**
         * Posts the image's metadata, not its bytes, as a JSON body through APIRestClient and its
         * async HTTP handler. Numeric fields keep their JSON number type here, unlike
         * doPostImageData.
         */
        public void doPostImageDataOld(ImageModel postImage) throws JSONException {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("ID", postImage.ID);
            jsonParams.put("FileName", postImage.FileName);
            jsonParams.put("FilePath", postImage.FilePath);
            jsonParams.put("ImageType", postImage.ImageType);
            jsonParams.put("UploadDate",postImage.UploadDate);
            jsonParams.put("TakenDate", postImage.TakenDate);
            jsonParams.put("ProjectID", postImage.ProjectID);

            StringEntity entity = null;
            try {
                // If building the entity throws, the exception is swallowed and entity stays null.
                // The post below is still attempted.
                entity = new StringEntity(jsonParams.toString());
                entity.setContentEncoding("application/json");
                entity.setContentType("application/json");
            }
            catch (Exception e){}

            APIRestClient.postWithBody(mActivity,"Images", entity, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The reply is serialised back to text and parsed by Gson into PostResponse,
                    // so the reply's field names must match PostResponse.
                    JsonParser parser = new JsonParser();
                    JsonElement mJson =  parser.parse(response.toString());
                    Gson gson = new Gson();
                    PostResponse postResponse = gson.fromJson(mJson, PostResponse.class );
                    // A code of -1 leaves the row untouched. Both inner branches make the same
                    // call, so -2 and every other code flag the row whose fileName equals
                    // postResponse.message. For example, code 1 with message "img1" sets synced =
                    // 1 where fileName is "img1".
                    if ((postResponse.code != -1)) {
                        if (postResponse.code == -2)
                            tagImageAsSynced(postResponse.message);
                        else {
                            tagImageAsSynced(postResponse.message);
                        }
                    }
                    Log.i("API",postResponse.message);
                }

                // A JSON array reply is only logged and flags no row.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response)
                {
                    Log.i("API",String.valueOf(statusCode));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Log.e("API",String.valueOf(statusCode)+" "+ res);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                    Log.e("API", String.valueOf(statusCode) + " " + t.getMessage());
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                    Log.e("API", String.valueOf(statusCode) + " " + t.getMessage());

                }
            }, true);
        }

        /**
         * Volley counterpart of doPostImageDataOld. Every value is put in as a string, so ID and
         * ProjectID reach the server as JSON strings: ProjectID 7 is sent as "7".
         */
        public void doPostImageData(final ImageModel postImage){
            String REGISTER_URL = GlobalVariables.serverHost + "Images";

            JSONObject jsonObject = new JSONObject();
            // The builder gets no query parameters, so builder.toString() is just REGISTER_URL.
            Uri.Builder builder = Uri.parse(REGISTER_URL).buildUpon();


            try {

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("ID", String.valueOf(postImage.ID));
                parameters.put("FileName", postImage.FileName);
                parameters.put("FilePath", postImage.FilePath);
                parameters.put("ImageType", postImage.ImageType);
                parameters.put("UploadDate",postImage.UploadDate);
                parameters.put("TakenDate", postImage.TakenDate);
                parameters.put("ProjectID", String.valueOf(postImage.ProjectID));
                jsonObject = new JSONObject(parameters);
            } catch (Exception ex) {
                Log.e("JSON", ex.getMessage());
                return;
            }


            RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);
            // Volley delivers this listener on the main thread. The flag is written there from the
            // server's message, using the same code rules as doPostImageDataOld.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    final JsonParser parser = new JsonParser();
                    JsonElement mJson =  parser.parse(response.toString());
                    final Gson gson = new Gson();
                    PostResponse postResponse = gson.fromJson(mJson, PostResponse.class );
                    // Same rule as the older method: -1 leaves the row, any other code flags the
                    // row whose fileName equals the returned message.
                    if ((postResponse.code != -1)) {
                        if (postResponse.code == -2)
                            tagImageAsSynced(postResponse.message);
                        else {

                            tagImageAsSynced(postResponse.message);

                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Errors are ignored here. A row that got no successful reply keeps synced != 1
                // and is selected again on the next pass.
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }
            }){

                // An empty map means only Volley's own headers are sent.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    return params;
                }

                // JsonObjectRequest builds the body from the JSON object, so these params do not
                // change what is sent.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String>  params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // No retry policy is set, so Volley's default timeout and retry count apply, unlike
            // the VolleyFunctions requests.
            queue.add(jsonObjectRequest);
        }

        /**
         * The synced column tracks the metadata post and is separate from the uploaded column that
         * tracks the file bytes. A row can have either flag without the other.
         */
        public void tagImageAsSynced(String fileName){
            //mark as synced
            String sql = "UPDATE " + "tblTakenImages" + " SET " + "synced" + " = 1" + " WHERE "+ "fileName" + " = ?";
            DBHelperNew dbHelper = new DBHelperNew(mActivity);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.execSQL(sql, new Object[]{ fileName });
            db.close();
        }

        /**
         * Selects by synced rather than uploaded, so metadata is sent whether or not the image
         * file has been uploaded. As with uploads, NULL in synced does not match "!= 1".
         */
        public void checkAndUploadImageData(){
            List<ImageModel> images = new ArrayList<>();
            String selectQuery = "SELECT * FROM " + "tblTakenImages" + " WHERE " + "synced" + " != 1";
            DBHelperNew dbHelper = new DBHelperNew(mActivity);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        ImageModel image = new ImageModel();
                        image.FileName = (cursor.getString((cursor.getColumnIndex("fileName"))));
                        image.ImageType = (cursor.getString((cursor.getColumnIndex("imageType"))));
                        image.FilePath = (cursor.getString((cursor.getColumnIndex("filePath"))));
                        image.UploadDate = (cursor.getString((cursor.getColumnIndex("uploadDate"))));
                        image.TakenDate = (cursor.getString((cursor.getColumnIndex("takenDate"))));
                        image.ProjectID = (cursor.getInt(cursor.getColumnIndex("projectID")));
                        images.add(image);
                        doPostImageData(image);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
        }

    }

    /**
     * Reads every journal row with synced = 0 and queues one POST per row. Rows are flagged only
     * from the reply, through tagTransactionAsSynced keyed on uniqueID. Unlike the image queries,
     * "= 0" skips rows whose synced is NULL or any other value.
     */
    public void CheckAndSendJournaEntries() {

        String tableName = "JournalEntries";

        List<JournalModel> journalItems = new ArrayList();
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + "synced"  + " = 0";

        // Registration details are read again for each row. Every entry is sent under the current
        // user's id, not an id stored in the row.
        GlobalVariables globalVariables = new GlobalVariables(mActivity);

        DBHelperNew dbHelper = new DBHelperNew(mActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    JournalModel journalModel = new JournalModel();
                    journalModel.id= cursor.getInt(cursor.getColumnIndex("id"));
                    journalModel.userID = globalVariables.getMyRegistrationDetails().id;
                    journalModel.date = cursor.getString(cursor.getColumnIndex("date"));
                    journalModel.pregnancyDay = cursor.getString(cursor.getColumnIndex("pregnancyDay"));
                    journalModel.topic = cursor.getString(cursor.getColumnIndex("topic"));
                    journalModel.notes = cursor.getString(cursor.getColumnIndex("notes"));
                    journalModel.attachments = cursor.getString(cursor.getColumnIndex("attachments"));
                    // parseInt throws on a null or non-numeric prayer value. The outer catch
                    // swallows it and ends the loop, and entries queued before that row are still
                    // sent.
                    journalModel.prayer = Integer.parseInt(cursor.getString(cursor.getColumnIndex("prayer")));
                    journalModel.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                    journalModel.source = cursor.getString(cursor.getColumnIndex("source"));
                    journalModel.firebaseDownloadUrl = cursor.getString(cursor.getColumnIndex("firebaseDownloadUrl"));
                    journalModel.uniqueID = cursor.getString(cursor.getColumnIndex("uniqueID"));
                    journalItems.add(journalModel);



                    // Swallows errors from building or queuing one entry so the loop moves on to
                    // the next row.
                    try {
                        VolleyFunctions volleyFunctions = new VolleyFunctions();
                        volleyFunctions.uploadJournal(journalModel);
                    } catch (Exception ex) {
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor and database are closed in finally, so they close even when a row fails.
            cursor.close();
            db.close();
        }
    }

    /**
     * Queues one POST per bookmark row with synced = 0. The row is flagged later by
     * tagTransactionAsSynced, which matches the Bookmarks id column against the message in the
     * server reply.
     */
    public void CheckAndSendBookmarks(){
        String tableName = "Bookmarks";

        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + "synced"  + " = 0";
        GlobalVariables globalVariables = new GlobalVariables(mActivity);

        DBHelperNew dbHelper = new DBHelperNew(mActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Any exception inside this try, including one from a single row's read, is swallowed
            // and ends the pass. The database is still closed in finally.
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    BookmarkModel bookmarkModel = new BookmarkModel();

                    bookmarkModel.id= cursor.getInt(cursor.getColumnIndex("id"));
                    bookmarkModel.day = cursor.getString(cursor.getColumnIndex("day"));
                    bookmarkModel.prayer = cursor.getString(cursor.getColumnIndex("prayer"));
                    bookmarkModel.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                    bookmarkModel.source = cursor.getString(cursor.getColumnIndex("source"));

                    // userID is sent as a string taken from the registration details, not read
                    // from the row.
                    bookmarkModel.userID = String.valueOf(globalVariables.getMyRegistrationDetails().id);
                    // The cursor is advanced before the upload. The model already holds all its
                    // values, so the order does not change what is sent.
                    cursor.moveToNext();
                    try {
                        VolleyFunctions volleyFunctions = new VolleyFunctions();
                        // The local id is not put in the posted JSON, so the row can be flagged
                        // only if the reply's message carries its id.
                        volleyFunctions.uploadBookmarks(bookmarkModel);
                    }
                    catch (Exception ex){
                    }

                }
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * Builds the JSON POST requests for journal entries, bookmarks and feedback. Each call adds to
     * the app's one request queue, and Volley delivers replies on the main thread.
     */
    class VolleyFunctions {
        //upload journal
        public void uploadJournal(final JournalModel journal) {
            // The posted JSON uses the server's key names. Note that pregnancyDay travels under
            // the key "pregnancyPrayer".
            String REGISTER_URL = GlobalVariables.serverHost + "Journal";

            JSONObject jsonObject = new JSONObject();
            Uri.Builder builder = Uri.parse(REGISTER_URL).buildUpon();


            try {

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userID", String.valueOf(journal.userID));
                parameters.put("date", journal.date);
                parameters.put("pregnancyPrayer", journal.pregnancyDay);
                parameters.put("topic", journal.topic);
                parameters.put("notes", journal.notes);
                parameters.put("attachments", journal.attachments);
                // prayer is an int on the model and is sent as its decimal string, for example 3
                // becomes "3".
                parameters.put("prayer", String.valueOf(journal.prayer));
                parameters.put("timeStamp", journal.timeStamp);
                parameters.put("source", journal.source);
                parameters.put("firebaseDownloadUrl", journal.firebaseDownloadUrl);
                parameters.put("uniqueID", journal.uniqueID);

                jsonObject = new JSONObject(parameters);
            } catch (Exception ex) {
                Log.e("JSON", ex.getMessage());
                return;
            }


            RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    final JsonParser parser = new JsonParser();
                    JsonElement mJson =  parser.parse(response.toString());
                    final Gson gson = new Gson();
                    PostResponse postResponse = gson.fromJson(mJson, PostResponse.class );
                    // Codes 0 and -2 leave the entry unsynced for the next pass. Any other code
                    // flags the JournalEntries row whose uniqueID equals the message. Code 1 with
                    // message "abc-123" sets synced = 1 where uniqueID is "abc-123".
                    if ((postResponse.code != 0 ) && (postResponse.code != -2)) {
                        tagTransactionAsSynced("Journal",postResponse.message);
                    }
                }
            }, new Response.ErrorListener() {
                // A network or HTTP error is ignored. The row keeps synced = 0 and is sent again
                // on the next call.
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }
            }){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String>  params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // 20000 is the initial socket timeout in milliseconds for Volley's DefaultRetryPolicy.
            // Retry count and backoff multiplier stay at the library defaults.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        }

        //upload bookmarks
        public void uploadBookmarks(final BookmarkModel bookmark){
            // Posts one bookmark. The server must echo the bookmark's local id in the reply's
            // message for the row to be flagged.
            String REGISTER_URL = GlobalVariables.serverHost + "BookMark";

            JSONObject jsonObject = new JSONObject();
            Uri.Builder builder = Uri.parse(REGISTER_URL).buildUpon();


            try {

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("day", bookmark.day);
                parameters.put("prayer", bookmark.prayer);
                parameters.put("timeStamp", bookmark.timeStamp);
                parameters.put("source", bookmark.source);
                parameters.put("userID", bookmark.userID);

                jsonObject = new JSONObject(parameters);
            } catch (Exception ex) {
                Log.e("JSON", ex.getMessage());
                return;
            }


            RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    final JsonParser parser = new JsonParser();
                    JsonElement mJson =  parser.parse(response.toString());
                    final Gson gson = new Gson();
                    PostResponse postResponse = gson.fromJson(mJson, PostResponse.class );
                    // Same rule as journal entries: codes 0 and -2 leave the row, any other code
                    // flags the Bookmarks row whose id equals the message.
                    if ((postResponse.code != 0) && (postResponse.code != -2)) {
                        tagTransactionAsSynced("Bookmark", postResponse.message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }
            }){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String>  params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        }

        //send feedback
        public void sendFeedback(FeedbackModel feedbackModel){
            String REGISTER_URL = GlobalVariables.serverHost + "Feedback";

            JSONObject jsonObject = new JSONObject();
            Uri.Builder builder = Uri.parse(REGISTER_URL).buildUpon();




            try {

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(feedbackModel.userId));
                parameters.put("sentDate", feedbackModel.sentDate);
                parameters.put("message", feedbackModel.message);
                parameters.put("feedbackType", feedbackModel.feedbackType);
                // seen is sent through String.valueOf, so it reaches the server as a string rather
                // than a JSON boolean or number.
                parameters.put("seen", String.valueOf(feedbackModel.seen));


                jsonObject = new JSONObject(parameters);
            } catch (Exception ex) {
                Log.e("JSON", ex.getMessage());
                return;
            }


            RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    final JsonParser parser = new JsonParser();
                    JsonElement mJson =  parser.parse(response.toString());
                    final Gson gson = new Gson();
                    PostResponse postResponse = gson.fromJson(mJson, PostResponse.class );
                    // Any code other than 1, including 0 and -2, is treated as a failure here.
                    // That differs from the journal and bookmark callbacks.
                    if (postResponse.code != 1) {
                        ((HomeActivity)mActivity).enableSendButtononFeedbackFragment();
                        new CommonFunctions(mActivity).ShowErrorBox("An error occured posting your feedback. Please try again.", "Home");
                    }
                    else
                    {
                        Toast.makeText(mActivity,"Thank you for your feedback!",Toast.LENGTH_LONG).show();
                        ((HomeActivity)mActivity).closeFeedbackForm();
                    }
                }
            }, new Response.ErrorListener() {
                // A timeout or HTTP error takes the same path as a rejected reply, so the button
                // is re-enabled either way.
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    ((HomeActivity)mActivity).enableSendButtononFeedbackFragment();
                    new CommonFunctions(mActivity).ShowErrorBox("An error occured posting your feedback. Please try again.", "Home");
                }
            }){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String>  params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // Same timeout and retry settings as the journal and bookmark posts.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        }



    }

    /**
     * Thin entry point so callers outside this class can send feedback. mActivity must be a
     * HomeActivity for the callbacks to run without a cast failure.
     */
    public void SendFeedback(FeedbackModel feedbackModel){
        VolleyFunctions volleyFunctions = new VolleyFunctions();
        volleyFunctions.sendFeedback(feedbackModel);
    }

    /**
     * Maps a short name to a table and key column, then sets synced = 1 on rows whose key equals
     * mainID. "Journal" maps to JournalEntries.uniqueID and "Bookmark" to Bookmarks.id. Any other
     * name, including a misspelling, falls through to tblRecipients.RegistrationID. When no row
     * matches, the update changes nothing and raises no error.
     */
    public void tagTransactionAsSynced(String tableNickName, String mainID){
        String tableName = "";
        String idName = "";

        if(tableNickName.equals("Journal")){
            tableName = "JournalEntries";
            idName = "uniqueID";
        }
        else if(tableNickName.equals("Bookmark")){
            tableName = "Bookmarks";
            idName = "id";
        }
        else{
            tableName = "tblRecipients";
            idName = "RegistrationID";
        }

        ContentValues editValues = new ContentValues();
        editValues.put("synced", 1);

        String whereClause = idName + "=?";
        // mainID is passed as a bound argument rather than spliced into the SQL, so
        // server-supplied text cannot alter the statement.
        String[] whereArgs = { mainID };

        DBHelperNew dbHelper = new DBHelperNew(mActivity);
        // update needs a writable handle. getReadableDatabase normally hands back the helper's
        // writable database, which this call relies on.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        db.update(tableName, editValues, whereClause, whereArgs);
        db.close();
    }

    // Request Registration
    public void registerProfile() {

        // Sends the stored registration details to the server once and reports failure through an
        // error box. Nothing is written locally on success.
        String REGISTER_URL = GlobalVariables.serverHost + "User/RegisterAccount";

        JSONObject jsonObject = new JSONObject();
        Uri.Builder builder = Uri.parse(REGISTER_URL).buildUpon();



        // Assigned only inside the try. The catch returns, so by the time of the log call it
        // always holds a value.
        String loggedParameters;

        try {

            Map<String, String> parameters = new HashMap<String, String>();

            GlobalVariables globalVariables = new GlobalVariables(mActivity);
            // A null userModel or null password throws inside the try, is logged, and the method
            // returns without sending.
            UserModel userModel = globalVariables.getMyRegistrationDetails();

            parameters.put("firstName", userModel.firstName);
            parameters.put("surname", userModel.surname);
            parameters.put("email", userModel.email);
            parameters.put("phone", userModel.phone);
            parameters.put("currentPregnancyDay", userModel.currentPregnancyDay);
            parameters.put("dateOfConception", userModel.dateOfConception);
            parameters.put("expectedBirthDate", userModel.expectedBirthDate);
            // The password is upper-cased with the device's default locale before sending, so the
            // server receives that form rather than the typed text.
            parameters.put("password", userModel.password.toUpperCase());

            jsonObject = new JSONObject(parameters);

            // the password is kept out of the log
            Map<String, String> logParameters = new HashMap<String, String>(parameters);
            logParameters.remove("password");
            loggedParameters = new JSONObject(logParameters).toString();

        } catch (Exception e) {
            Log.e("PPD", e.getMessage());
            return;
        }

        CommonFunctions.Log("Sending with parameters: " + loggedParameters);

        RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final JsonParser parser = new JsonParser();
                JsonElement mJson =  parser.parse(response.toString());
                final Gson gson = new Gson();
                PostResponse postResponse = gson.fromJson(mJson, PostResponse.class );
                // Code 1 is only logged here and changes no local state.
                if ((postResponse.code == 1)) {
                    CommonFunctions.Log("Back from server. Response is 1. Calling getProfile()");

                }
                else
                {
                    CommonFunctions.Log("Back from server. Response is " + String.valueOf(postResponse.code) + ". Error shown");
                    // Any other code shows an error on the Profile screen. The message is still
                    // logged below in both cases.
                    new CommonFunctions(mActivity).ShowErrorBox("Registration failed! An unknown error occured at the server." , "Profile");
                }

                Log.i("API",postResponse.message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error or timeout after Volley's retries ends here, with a different
                // message from a rejected reply.
                new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again" , "Profile");

            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String>  params = new HashMap<String, String>();
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Same 20000 ms initial timeout and default retry settings as the other VolleyFunctions
        // posts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);

    }
}
