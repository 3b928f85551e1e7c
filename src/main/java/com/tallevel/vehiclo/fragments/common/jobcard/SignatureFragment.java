/*
 * Dialog that either captures a new signature or shows a stored one for a job card, chosen by the
 * "enableEdit" and "jobcardId" arguments. In edit mode a DrawingView is added to the canvas, and
 * Save hands the drawing's stream and byte length to the target fragment through CompleteListener.
 * In view mode the image is fetched from the "vehiclo" S3 bucket, keyed by the job card id, and
 * laid over the canvas; Save then just closes the dialog.
 */
package com.tallevel.vehiclo.fragments.common.jobcard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.util.IOUtils;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.DrawingView;
import com.tallevel.vehiclo.util.ProgressSpinner;

import java.io.InputStream;

/**
 * The Save button uses this class's onClick, and Cancel dismisses directly.
 */
public class SignatureFragment extends DialogFragment implements View.OnClickListener {

    private Button saveProblemButton, cancelProblemButton;
    private FrameLayout canvasLayout;
    private Paint mPaint;
    private DrawingView drawingView;
    /**
     * Set from arguments; stays false without a bundle, so Save then only dismisses.
     */
    private boolean mEnableEdit = false;
    /**
     * Job card id, also used as the S3 object key when a stored signature is shown.
     */
    private String mJobCardId = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {

        getDialog().setTitle(getString(R.string.signature_panel));
        return inflater.inflate(R.layout.fragment_signature, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        saveProblemButton = (Button) view.findViewById(R.id.saveProblem);
        cancelProblemButton = (Button) view.findViewById(R.id.cancelProblem);
        canvasLayout = (FrameLayout) view.findViewById(R.id.canvasLayout);

        saveProblemButton.setOnClickListener(this);

        cancelProblemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            // A missing flag reads as false, so the dialog opens in view mode.
            mEnableEdit = bundle.getBoolean("enableEdit");
            mJobCardId = bundle.getString("jobcardId");

            if(mEnableEdit) {
                // The drawing surface exists only in edit mode. onClick touches drawingView only
                // when mEnableEdit is true.
                drawingView = new DrawingView(getActivity());
                canvasLayout.addView(drawingView);

                // Cancel is shown only in edit mode; in view mode Save is the only way to close.
                cancelProblemButton.setVisibility(View.VISIBLE);
            } else {
                cancelProblemButton.setVisibility(View.GONE);

                if(mJobCardId != null) {
                    // No download is started without an id, and the canvas stays empty.
                    new DownloadAsyncTask(mJobCardId).execute();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        if (dialog != null) {
            // Sets the window to full width and content height after super.onStart has shown the
            // dialog.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.saveProblem) {
            if(!mEnableEdit) {
                getDialog().dismiss();
            } else if(mJobCardId != null && drawingView.isEdited()) {
                // Save the signature
                InputStream inputStream = drawingView.saveDrawing();

                // The stream must be non-null with a non-zero length, and the target must be a
                // JobCardFragment, which is then used as a CompleteListener. Otherwise the dialog
                // stays open and shows signature_not_saved.
                if(inputStream != null && drawingView.getmByteArrayLength() != 0 &&
                        getTargetFragment() != null &&
                        getTargetFragment() instanceof JobCardFragment) {
                    ((CompleteListener) getTargetFragment()).saveJobCard(inputStream,
                            drawingView.getmByteArrayLength());
                    getDialog().dismiss();
                } else {
                    // Display a message to the user.
                    Snackbar.make(canvasLayout, getString(R.string.signature_not_saved),
                            Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(canvasLayout, getString(R.string.invalid_signature),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Receives the saved signature stream and its length in bytes.
     */
    public interface CompleteListener {
        void saveJobCard(InputStream inputStream, int streamLength);
    }

    private class DownloadAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private String mFileId;

        public DownloadAsyncTask(String fileId) {
            mFileId = fileId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show the progress dialog
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;

            try {
                // A null or empty id, or a key missing from the bucket, yields null, and nothing
                // is drawn.
                if (mFileId != null && mFileId.length() != 0) {
                    AmazonS3Client s3 = AWSMobileClient.defaultMobileClient().getS3Client();

                    if (s3.doesObjectExist("vehiclo", mFileId)) {
                        // try-with-resources closes the S3 object after its content is read.
                        try (S3Object object = s3.getObject("vehiclo", mFileId)) {

                            byte[] bytes = IOUtils.toByteArray(object.getObjectContent());
                            // decodeByteArray returns null for bytes it cannot decode as an image.
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                            return bitmap;
                        }
                    }
                }
            } catch (Exception ex) {
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if(bitmap != null) {
                // Posted to the canvas so that the view is added on its UI queue, where its width
                // and height are available as minimum sizes.
                canvasLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView fileImageView = new ImageView(getActivity());
                        fileImageView.setImageBitmap(bitmap);
                        fileImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        fileImageView.setMinimumWidth(canvasLayout.getWidth());
                        fileImageView.setMinimumHeight(canvasLayout.getHeight());
                        fileImageView.setLayoutParams(new FrameLayout.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        canvasLayout.addView(fileImageView);
                    }
                });
            }

            // Stop the progress dialog
            ProgressSpinner.dismissProgressDialog();
        }
    }
}
