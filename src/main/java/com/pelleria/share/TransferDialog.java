/*
 * Modal, non-cancelable progress dialog for one transfer between the local and remote device,
 * driven by event-bus events. show builds the views, sets WAITING and registers for events.
 * TaskProgressTracker events move the state to TRANSFERRING with a percentage, or to FINISHED or
 * FAILED at 100%; a CancelRequest closes the dialog. Every stop goes to TransferManager's sending
 * or receiving side according to isSender, followed by a delayed cleanup task, and dismiss
 * unregisters from the bus.
 */
package com.pelleria.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleria.share.log.Logger;
import com.pelleria.share.log.OnIconClickedListener;
import com.pelleria.share.log.UiUtils;
import com.pelleria.share.stats.Analytics;
import com.pelleria.share.transfer.CancelRequest;
import com.pelleria.share.transfer.EventBusHolder;
import com.pelleria.share.transfer.TaskProgressTracker;
import com.pelleria.share.transfer.TransferManager;
import com.rey.material.widget.Button;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.ProgressView;

import dz.transfer.sdk.model.TTDevice;

public class TransferDialog
{    
    private Dialog dialog;
    
    private TextView recverNameView;
    private TextView senderNameView;
    private TextView titleView;
    private TextView progressTextView;
    
    private ProgressView progressView;
    
    private ImageView senderImageView;
    private ImageView recverImageView;
    
    private Button cancelButton;
    private FloatingActionButton closeButton;
    
    private TextView warningTextView;
    
    private OnIconClickedListener listener;
    private TransferState state;
    
    private boolean isSender;
    
    private TTDevice localDevice;
    private TTDevice remoteDevice;

    /**
     * Package-private so ProgressAnimTask can start its animation one second after show.
     */
    ProgressView centerProgressView;

    public TransferDialog(boolean isSender, TTDevice remoteDevice, TTDevice localDevice)
    {
        this.isSender = isSender;
        this.localDevice = localDevice;
        this.remoteDevice = remoteDevice;
    }

    /**
     * fail goes to TransferManager's stop call. The sender's follow-up stopSending waits 1.5 s,
     * and the receiver's resetTransfer waits 0.5 s.
     */
    private void notifyTransferChoice(boolean fail)
    {
        if(isSender)
        {
            TransferManager.getInstance().stopTransfer(fail);
            UiUtils.postDelayed(new StopSendingTask(this), 1500L);
        }
        else
        {
            TransferManager.getInstance().stopReceiving(fail);
            UiUtils.postDelayed(new StopReceivingTask(this), 500L);
        }
    }

    /**
     * The stop notice goes out before dismiss unregisters from the bus, and the listener is told
     * afterwards, with isSender as its argument.
     */
    final void onCloseClicked()
    {
        // Jika terjadi pembatalan pengiriman/penerimaan saat state bukan FINISHED (berarti belum selesai kirim/terima)
        notifyTransferChoice(state != TransferState.FINISHED);
        dismiss();
        if (listener != null)
            listener.onResult(isSender);
        // Jika status bukan FINISHED (misalkan saat kirim/terima di state WAITING/TRANSFERRING/FAILED)
        if(state != TransferState.FINISHED)
            Analytics.statSimpleEvent(isSender?"close_tran_send":"close_tran_recv");
    }

    public void dismiss()
    {
        // Repeat calls do nothing: only the first dismisses and unregisters, matching the single
        // register in show.
        if(dialog != null)
        {
            dialog.dismiss();
            dialog = null;
            EventBusHolder.getInstance().unregister(this);
        }
    }
    
    public void setProgress(int progress)
    {
        // progress is a percentage from 0 to 100, scaled to ProgressView's 0-1 range: 45 becomes
        // 0.45 and the text shows "45%".
        progressView.setProgress(progress / 100F);
        progressTextView.setText(progress + "%");
    }

    public void show(Context context, OnIconClickedListener listener)
    {
        // A second show while one is open is ignored, so the bus registration stays single.
        if(dialog != null)
            return;
        
        this.listener = listener;
        // Cleared so the setState(WAITING) below always runs and fills the newly inflated views,
        // even when the previous dialog also ended in WAITING.
        state = null;
        
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 1 is Window.FEATURE_NO_TITLE.
        dialog.requestWindowFeature(1);
        
        dialog.setContentView(R.layout.transfering_dialog_content);
                
        int padding = (int)context.getResources().getDimension(R.dimen.dialog_padding);
        dialog.getWindow().getDecorView().setPadding(padding, padding, padding, padding);
        
        titleView = (TextView)dialog.findViewById(R.id.title);
        senderNameView = (TextView)dialog.findViewById(R.id.text_sender_name);
        recverNameView = (TextView)dialog.findViewById(R.id.text_recver_name);            
        progressTextView = (TextView)dialog.findViewById(R.id.text_progress);
        
        senderImageView = (ImageView)dialog.findViewById(R.id.img_sender);
        recverImageView = (ImageView)dialog.findViewById(R.id.img_recver);
        
        progressView = (ProgressView)dialog.findViewById(R.id.progress);
        
        closeButton = (FloatingActionButton)dialog.findViewById(R.id.btn_close);
        cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
        
        warningTextView = (TextView)dialog.findViewById(R.id.transferring_warning_text);

        this.centerProgressView = (ProgressView)dialog.findViewById(R.id.center_progress_anim);

        UiUtils.postDelayed(new ProgressAnimTask(this), 1000L);

        closeButton.setOnClickListener(new CloseClickListener(this));

        cancelButton.setOnClickListener(new CancelClickListener(this));
            
        // Must come after the view lookups, since setState writes to the title, progress text and
        // warning views.
        setState(TransferState.WAITING);
        TTDevice remote = remoteDevice;
        TTDevice local = localDevice;
        // Remote values go in as the receiver arguments and local values as the sender ones,
        // whatever isSender is. setDeviceNames then shows the remote name in the sender view and
        // the local name in the receiver view.
        setDeviceNames(remote.getUserName(), remote.getDeviceModel(), local.getUserName(), local.getDeviceModel());
        dialog.show();
        // Registered last, after the views exist, because the onEventMainThread handlers write to
        // them.
        EventBusHolder.getInstance().register(this);
    }
    
    public void setState(TransferState state)
    {
        // Same-state calls return early, so repeated TRANSFERRING events from progress ticks
        // rewrite the texts only once.
        if(this.state == state)
            return;

        this.state = state;
            
        if(state == TransferState.WAITING)
        {
            titleView.setText(R.string.transferring_title_waiting);
            progressTextView.setVisibility(View.INVISIBLE);

            warningTextView.setText(R.string.transferring_warning);
        }
        else if(state == TransferState.TRANSFERRING)
        {
            titleView.setText(R.string.transferring_title_transferring);
            progressTextView.setVisibility(View.VISIBLE);

            warningTextView.setText(R.string.transferring_warning);
        }
        else if(state == TransferState.FINISHED)
        {
            titleView.setText(R.string.transferring_title_finished);
            // FINISHED and FAILED share the title and relabel cancel to done; only the warning
            // text differs.
            cancelButton.setText(R.string.done);

            warningTextView.setText(R.string.transfer_done);
        }
        else if(state == TransferState.FAILED)
        {
            titleView.setText(R.string.transferring_title_finished);
            cancelButton.setText(R.string.done);

            warningTextView.setText(R.string.transfer_failed);
        }
    }
    
    public void setDeviceNames(String recverName, String recverModel, String senderName, String senderModel)
    {
        // An empty or null user name falls back to the device model.
        if(TextUtils.isEmpty(recverName))
            recverName = recverModel;
        if(TextUtils.isEmpty(senderName))
            senderName = senderModel;
        senderNameView.setText(recverName);
        recverNameView.setText(senderName);
    }
    
    public boolean isShowing()
    {
        // False before show and after dismiss, since dismiss nulls the dialog.
        return dialog != null && dialog.isShowing();
    }

    /**
     * Called by the event bus on the main thread; unlike onCloseClicked, it passes fail=false and
     * calls neither the listener nor Analytics.
     */
    public void onEventMainThread(CancelRequest request)
    {
        Logger.log((new StringBuilder())
            .append("ingin mengirimkan file, tekan confirm untuk menerima.").toString(),
                (new StringBuilder()).append("onCancelEvent:").append(request.type).toString());
        dismiss();
        notifyTransferChoice(false);
    }

    public void onEventMainThread(TaskProgressTracker tracker)
    {
        Logger.log((new StringBuilder())
            .append("ingin mengirimkan file, tekan confirm untuk menerima.").toString(),
                (new StringBuilder()).append("onEvent:").append(tracker).toString());
        // A finished tracker sets FINISHED or FAILED by isSuccess, fills the bar to 100% either
        // way and stops the transfer with fail=false.
        if(tracker.finished)
        {
            setState(tracker.isSuccess() ? TransferState.FINISHED : TransferState.FAILED);
            setProgress(100);
            notifyTransferChoice(false);
        }
        else
        {
            // Each unfinished tracker maps to TRANSFERRING, with totalProgress taken as a 0-100
            // percentage.
            setState(TransferState.TRANSFERRING);
            setProgress(tracker.totalProgress);
        }
    }
}
