/*
 * Pushes two kinds of data items from the handset to a paired wearable through the Wearable Data
 * API: a feed of stored wear items with their thumbnail images, and rich push alerts enriched with
 * article text. Broadcasts become PutDataMapRequest objects that wait on a static first-in,
 * first-out queue, and a static flag lets only one request be built and sent at a time. Feed
 * requests read the local table, download the images, attach them as assets and then sync, while
 * alert requests are filled before queuing and sync at once. Each sync result clears the flag and
 * starts the next queued request, and a completed connection also starts processing.
 */
package com.abc.abcnews.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.WearFeedItem;
import com.abc.abcnews.util.NewsItemUtil;
import com.torlator.images.ImageDownloadService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Acts as broadcast receiver, connection listener and image download listener at once, so one
 * instance carries a request from broadcast through connection, download and sync.
 */
public class WearResponseHandler extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks, ImageDownloadService.ImageDownloadListener{

    private static final String TAG = WearResponseHandler.class.getCanonicalName();

    /**
     * Guards the request queue, the pending download map and the dispatch in onReceive; being
     * static, it is shared by every receiver instance.
     */
    private static Object lock = new Object();
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Image URLs of the feed being built, in cursor order; the same list is stored in the request
     * under the image URL key, and imageDownloadFinished uses each entry as an asset key.
     */
    private ArrayList<String> mImageUrls = new ArrayList<String>(5);
    /**
     * URLs still awaiting a download result; a URL repeated in the feed holds one entry, so its
     * first result removes it. Created on first use and kept across feeds.
     */
    private HashMap<String, Boolean> downloadQueue;
    private static BitmapFactory.Options mDefaultBitmapFactoryOptions = new BitmapFactory.Options();
    /**
     * Request currently being built or sent; set by processNextQueueItem and read by the image,
     * completion and sync steps, which therefore act on one request at a time.
     */
    private static PutDataMapRequest mPutDataMapReq;
    private static LinkedList<PutDataMapRequest> mPutDataMapReqQueue = new LinkedList<PutDataMapRequest>();
    /**
     * Set from dequeue until the sync result arrives, or until a feed turns out to have no rows;
     * processNextQueueItem returns early while it is set.
     */
    private static Boolean isCurrentlyProcessing = false;

    /**
     * Encodes the whole bitmap as PNG bytes in memory; PNG is lossless, so the quality value 100
     * does not change the output.
     */
    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Marks each non-empty URL as pending as its download starts, and results arrive in
     * onImageDownloadResult. If every URL was empty no result will come, so the request is sent at
     * once without images; a null or empty list does nothing.
     */
    private void downloadImages(ArrayList<String> urls){
        Log.d(TAG, "Begin downloading images");
        final Context appContext = AbcNewsApplication.getStaticApplicationContext();
        if(urls != null && !urls.isEmpty()){

            if(downloadQueue == null){
                downloadQueue = new HashMap<String, Boolean>(urls.size());
            }

            boolean started = false;
            for(String url : urls){
                if(!TextUtils.isEmpty(url)){
                    synchronized (lock){
                        downloadQueue.put(url, true);
                        started = true;
                        ImageDownloadService.downloadImageNow(appContext, url, this);
                    }
                }
            }
            if(!started){
                onDataMapComplete();
            }
        }
    }

    /**
     * Builds a client for the Wearable API with this object as connection listener and starts
     * connecting; onConnected then drains the queue.
     */
    private GoogleApiClient getGoogleApiClient(final Context context){
        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        client.connect();
        return client;
    }

    /**
     * Runs once no download is pending. Each URL's file is read back from the download cache; a
     * URL whose file is missing or cannot be decoded gets no asset but stays in the URL list. The
     * request is then sent.
     */
    private void imageDownloadFinished(){
        Log.d(TAG, "Downloading of images complete");
        Bitmap bitmap = null;
        final Context appContext = AbcNewsApplication.getStaticApplicationContext();
        Asset asset = null;
        for(String url : mImageUrls){
            String local = ImageDownloadService.getLocalPath(appContext, url);
            bitmap = BitmapFactory.decodeFile(local, mDefaultBitmapFactoryOptions);
            if(bitmap != null){
                asset = createAssetFromBitmap(bitmap);
                mPutDataMapReq.getDataMap().putAsset(url, asset);
            }
        }
        onDataMapComplete();
    }

    @Override
    public int getScreenId() {
        return 0;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "On connected");
        if(!isCurrentlyProcessing) {
            processNextQueueItem();
        }
    }

    @Override
    public void onConnectionSuspended(int i) { }

    @Override
    public void onImageDownloadResult(boolean successful, int resCode, final Bundle extras) {
        if(extras.containsKey(ImageDownloadService.BUNDLE_DOWNLOAD_URL)){
            String url = extras.getString(ImageDownloadService.BUNDLE_DOWNLOAD_URL);
            if(!TextUtils.isEmpty(url)){
                synchronized (lock){
                    downloadQueue.remove(url);
                }
            }
            if(downloadQueue.size() == 0){
                imageDownloadFinished();
            }
        }
    }

    /**
     * Sends the current request if one exists.
     */
    private void onDataMapComplete(){
        Log.d(TAG, "Building data map complete.  Ready for sync.");
        if(mPutDataMapReq != null) {
            syncData();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        PutDataMapRequest dataMapRequest = null;
        synchronized (lock) {
            if (intent.getAction().equals("com.abc.abcnews.BROADCAST_WEAR")) {
                Log.d(TAG, "Received broadcast to handle wear feed response");
                dataMapRequest = PutDataMapRequest.create("/com/abc/abcnews/wear/wearfeeditems");
            }else if(intent.getAction().equals("com.abc.abcnews.broadcast_wear_rich_push_action")){
                Log.d(TAG, "Received broadcast to handle sending Rich Push Message to wear");
                if(!intent.hasExtra("intent_extra_alert_object")){
                    return;
                }
                Alert alert = (Alert)intent.getSerializableExtra("intent_extra_alert_object");
                populateAlertItemDataMap(PutDataMapRequest.create("/com/abc/abcnews/wear/wearrichpushmessages"), alert);
            }
            if(dataMapRequest != null) {
                mPutDataMapReqQueue.add(dataMapRequest);
            }

            if (mGoogleApiClient == null) {
                mGoogleApiClient = getGoogleApiClient(context);
            }else if(!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()){
                mGoogleApiClient.connect();
            }else{
                if(!isCurrentlyProcessing) {
                    processNextQueueItem();
                }
            }
        }
    }

    /**
     * Reads every row of the wear feed table into parallel lists, so index i of each list
     * describes the same item. Rows with a guid of 0 or less are skipped: rows with guids 12, 0
     * and 34 give guids [12, 34] and two entries in every other list. A null, closed or empty
     * cursor clears the flag and moves on to the next queued request.
     */
    private void populateWearItemsDataMap(PutDataMapRequest dataMapRequest){
        final Cursor cursor = AbcNewsApplication.getStaticApplicationContext().getContentResolver()
                .query(WearFeedItem.CONTENT_URI, null, null, null,
                        null);
        ArrayList<String> guids = new ArrayList<String>(5);
        ArrayList<String> headlines = new ArrayList<String>(5);
        ArrayList<String> labels = new ArrayList<String>(5);
        ArrayList<String> pubDates = new ArrayList<String>(5);
        ArrayList<String> analytics = new ArrayList<String>(5);
        // Cleared because the list is kept between feeds and is stored into the new request.
        mImageUrls.clear();

        Log.d(TAG, "Begin data sync process from handeld to wear device");
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.getCount() > 0) {
                WearFeedItem wearFeedItem;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    wearFeedItem = WearFeedItem.readFromCursor(cursor, null);
                    if (wearFeedItem.getGuid() > 0) {
                        guids.add(String.valueOf(wearFeedItem.getGuid()));
                        // An item without a title shows its summary instead, which keeps the
                        // headline list aligned with the guids.
                        if(!TextUtils.isEmpty(wearFeedItem.getTitle())) {
                            headlines.add(wearFeedItem.getTitle());
                        }else{
                            headlines.add(wearFeedItem.getSummary());
                        }
                        labels.add(wearFeedItem.getLabel());
                        // Empty URLs are stored too, keeping the lists aligned; downloadImages
                        // skips them.
                        mImageUrls.add(wearFeedItem.getImage().urlSmall);
                        pubDates.add(wearFeedItem.getPubDate());
                        analytics.add(wearFeedItem.getAnalytics());
                    }
                    cursor.moveToNext();
                }

                DataMap dataMap = dataMapRequest.getDataMap();
                dataMap.putStringArrayList("data_map_key_guids", guids);
                dataMap.putStringArrayList("data_map_key_titles", headlines);
                dataMap.putStringArrayList("data_map_key_image_urls", mImageUrls);
                dataMap.putStringArrayList("data_map_key_labels", labels);
                dataMap.putStringArrayList("data_map_key_pub_dates", pubDates);
                dataMap.putStringArrayList("data_map_key_analytics", analytics);
                // The Data API only reports items that changed, so the current time keeps each
                // send different even when the feed content is the same.
                dataMap.putLong("LastUpdateTime", System.currentTimeMillis());

                // A non-empty URL list starts downloads and the sync follows the last result;
                // otherwise the request is sent now.
                if(mImageUrls.size() > 0){
                    downloadImages(mImageUrls);
                }else{
                    onDataMapComplete();
                }
            }else{
                isCurrentlyProcessing = false;
            }
            cursor.close();
        }else{
            isCurrentlyProcessing = false;
        }
        // The flag is clear here only when the feed had no rows; while downloads or a sync are
        // pending it stays set, and the next request waits for the sync result.
        if(!isCurrentlyProcessing){
            processNextQueueItem();
        }
    }

    /**
     * Alert fields are set right away. Article fields are added to the same DataMap when the async
     * fetch returns, and the request is queued then.
     */
    private void populateAlertItemDataMap(final PutDataMapRequest dataMapRequest, final Alert alert){
        final DataMap dataMap = dataMapRequest.getDataMap();
        dataMap.putString("data_map_key_title", alert.getTitle());
        dataMap.putLong("data_map_key_time_stamp", alert.getPubTimestamp());
        dataMap.putString("data_map_message_id", alert.messageId);
        NewsItemUtil.getNewsItemAsync(alert.guid, new ReturnNewsItemCallback() {
            @Override
            public void onFetchReturn(NewsItem newsItem) {
                // A null news item still sends the alert with only its title, time stamp and
                // message id.
                if (newsItem != null) {
                    if (!TextUtils.isEmpty(newsItem.newsItemDescription)) {
                        // The description is HTML; it is turned into plain text and trimmed before
                        // sending.
                        String description = Html.fromHtml(newsItem.newsItemDescription).toString().trim();
                        dataMap.putString("data_map_key_summary_text", description);
                    }
                    if(!TextUtils.isEmpty(newsItem.getTitle())) {
                        dataMap.putString("data_map_key_article_title", newsItem.getTitle());
                    }else{
                        dataMap.putString("data_map_key_article_title", alert.getTitle());
                    }
                }
                dataMap.putLong("LastUpdateTime", System.currentTimeMillis());
                synchronized (lock) {
                    mPutDataMapReqQueue.add(dataMapRequest);
                    // Processing starts here only if the client is already connected and idle;
                    // otherwise the request waits for onConnected or the next broadcast.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && !isCurrentlyProcessing) {
                        processNextQueueItem();
                    }
                }
            }
        });
    }

    /**
     * Dequeues the oldest request and dispatches on its path. Feed requests build their content
     * now and sync after the images are downloaded. Rich push requests were filled before being
     * queued, so they go straight to sync.
     */
    private void processNextQueueItem(){
        synchronized (isCurrentlyProcessing){
            if(isCurrentlyProcessing){
                return;
            }
        }
        // With an empty queue the flag stays clear, so the next queued request can start at once.
        if(!mPutDataMapReqQueue.isEmpty()) {
            isCurrentlyProcessing = true;
            mPutDataMapReq = mPutDataMapReqQueue.removeFirst();
            String path = mPutDataMapReq.getUri().getPath();
            if(path.equals("/com/abc/abcnews/wear/wearfeeditems")){
                populateWearItemsDataMap(mPutDataMapReq);
            }else if(path.equals("/com/abc/abcnews/wear/wearrichpushmessages")){
                onDataMapComplete();
            }
        }
    }

    /**
     * Hands the current request to the Data API and returns; the result callback clears the flag
     * and starts the next request whether or not the put succeeded.
     */
    private void syncData(){
        Log.d(TAG, "Begin data sync");
        PutDataRequest request = mPutDataMapReq.asPutDataRequest();
        com.google.android.gms.common.api.PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        Log.d(TAG, "put Data Item");
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                if (dataItemResult.getStatus().isSuccess()) {
                    Log.d(TAG, "Data item set: " + dataItemResult.getDataItem().getUri());
                }
                synchronized (isCurrentlyProcessing) {
                    isCurrentlyProcessing = false;
                }
                processNextQueueItem();
            }
        });
        // The data map is emptied only after the PutDataRequest has been built from it.
        mPutDataMapReq.getDataMap().clear();
    }

}
