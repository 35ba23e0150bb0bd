/*
 * Drives a sliding overlay that takes the receiver from finding a sender, through choosing among
 * several sender hotspots, to confirming incoming files. show() starts receiving and registers the
 * panel for transfer events. onEventMainThread turns each event into a ReceivePanelState through
 * setState, which redraws the shared header, preview and placeholder views. Tapping a hotspot
 * connects to it, and confirming the dialog queues the offered children for download. Each hide
 * goes through hideAfter, which unregisters from EventBusHolder first, and close() also resets the
 * transfer.
 */
package com.pelleria.share;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.pelleria.share.stats.Analytics;
import com.pelleria.share.log.OnHideListener;
import com.pelleria.share.log.OnIconClickedListener;
import com.pelleria.share.transfer.EventBusHolder;
import com.pelleria.share.transfer.TransferEvent;
import com.pelleria.share.transfer.TransferEventType;
import com.pelleria.share.transfer.TransferManager;
import com.pelleria.share.widget.DeviceIcon;
import com.pelleria.share.widget.DeviceListView;
import com.rey.material.app.Dialog;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.TextView;

import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.wifi.ScanHotspot;

import java.util.List;

public class ReceivePanelController extends SlidingOverlay {

    private TextView headerText;
    private TextView bottomText;
    private TextView previewTitle;

    private DeviceListView iconListView;
    private ImageButton headerButton;
    private View previewContainer;
    /**
     * Current panel state: null until the first setState call, and held at CLOSING until a later
     * ENABLING.
     */
    private ReceivePanelState state;

    private ImageView noDeviceImage;
    /**
     * Run after the user accepts incoming files in the confirm dialog, but only when it is not
     * null.
     */
    OnHideListener callback;
    /**
     * Tapping a sender hotspot joins that hotspot and puts the panel back to waiting for the
     * sender.
     */
    OnIconClickedListener iconClickListener = new OnIconClickedListener<DeviceIcon>() {
        @Override
        public void onResult(DeviceIcon obj) {
            TransferManager.getInstance().connectHotspot((ScanHotspot) obj.data);
            setState(ReceivePanelState.WAITING_RECV);
        }
    };

    public ReceivePanelController(Context context,ViewGroup parent,OnHideListener callback){
        super(context,parent);
        this.callback=callback;
    }


    /**
     * The closing text appears at once but the panel hides only after 3000 ms; event delivery ends
     * sooner because hideAfter unregisters immediately.
     */
    final void close() {
        setState(ReceivePanelState.CLOSING);
        hideAfter(3000);
        TransferManager.getInstance().resetTransfer();
        Analytics.statSimpleEvent("close_recv_panel");
    }

    @Override
    public View createContent(Context context, ViewGroup parent) {
        // Inflated without attaching because the overlay takes the returned view. Every view field
        // is bound here, so setState must not run before this method.
        View view= LayoutInflater.from(context).inflate(R.layout.recv_panel_popup_warpper,parent,false);
        headerText=(TextView) view.findViewById(R.id.header_text);
        previewContainer=view.findViewById(R.id.recv_preview_container);

        headerButton=(ImageButton)view.findViewById(R.id.header_button_r);
        previewTitle=(TextView) view.findViewById(R.id.recv_preview_title);
        iconListView=(DeviceListView) view.findViewById(R.id.icon_list_view) ;

        iconListView.setOnIconClickedListener(iconClickListener);
        IconicsDrawable icon=new IconicsDrawable(this.context, GoogleMaterial.Icon.gmd_close).actionBar().colorRes(R.color.colorPrimary);
        headerButton.setImageDrawable(icon);

        bottomText=(TextView) view.findViewById(R.id.recv_panel_bottom_text);
        noDeviceImage=(ImageView)view.findViewById(R.id.no_device_img);
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    /**
     * Each branch sets only the views it names, and other views keep their previous look;
     * SHOW_RECV_PREVIEW, for example, leaves the no-device image and bottom text as the previous
     * state set them.
     */
    public void setState(ReceivePanelState state){
        // while closing, only a new enable may change the state
        if(this.state== ReceivePanelState.CLOSING&&state!= ReceivePanelState.ENABLING
                ){
            return;
        }
        this.state=state;
        // Differs from WAITING_RECV only in re-enabling the header button, which CLOSING disables.
        if(state== ReceivePanelState.ENABLING){
            headerText.setVisibility(View.VISIBLE);
            previewContainer.setVisibility(View.GONE);
            noDeviceImage.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(R.string.recv_text_waiting_device);
            headerText.setText(R.string.recv_header_text_waiting);
            headerButton.setEnabled(true);
        }else if(state== ReceivePanelState.WAITING_RECV){
            headerText.setVisibility(View.VISIBLE);
            previewContainer.setVisibility(View.GONE);

            noDeviceImage.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(R.string.recv_text_waiting_device);
            headerText.setText(R.string.recv_header_text_waiting);
        }else if(state== ReceivePanelState.SHOW_RECV_PREVIEW){
            headerText.setVisibility(View.VISIBLE);
            previewContainer.setVisibility(View.VISIBLE);
            headerText.setText(R.string.recv_header_text_waiting);
            previewTitle.setText("xx "+context.getString(R.string.recv_preview_header_text_preview));
            headerText.setTextColor(Color.BLACK);
        }else if(state== ReceivePanelState.CHOOSE_DEVICE){
            headerText.setVisibility(View.VISIBLE);
            previewContainer.setVisibility(View.VISIBLE);
            noDeviceImage.setVisibility(View.GONE);
            bottomText.setVisibility(View.GONE);

            headerText.setText(R.string.recv_header_text_waiting);
            previewTitle.setText(context.getString(R.string.recv_preview_header_text_choose_device));
            headerText.setTextColor(Color.BLACK);
        }else if(state== ReceivePanelState.CLOSING){
            headerText.setText(R.string.closing);
            headerButton.setEnabled(false);
        }
    }

    public void showConfirmDialog(final Message resource) {
        final Dialog dialog=new Dialog(context);

        View v=LayoutInflater.from(context).inflate(R.layout.recv_confirm_content,null);
        final int size=resource.getChildren()==null?0:resource.getChildren().size();
        // The sender's display name is placed before the preview string taken from resources.
        String text=String.format("%s "+context.getResources().getString(R.string.recv_preview_header_text_preview),
                resource.getDevice().getDisplayName());
        ((android.widget.TextView)v.findViewById(R.id.text)).setText(text);
        dialog.title(R.string.recv_confirm_title).positiveAction(R.string.ok).negativeAction(R.string.cancel).contentView(v).positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptFiles(resource);
                dialog.dismiss();
                // hideAfter also unregisters from EventBusHolder, so accepting ends the scan
                // updates.
                hideAfter(0);
                // Runs after the panel has started hiding.
                if(callback!=null){
                    callback.execute();
                }
            }
        })
        .negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only dismisses the dialog and stops receiving with true; the panel
                // stays visible and keeps receiving events.
                dialog.dismiss();
                TransferManager.getInstance().stopReceiving(true);
            }
        }).show();
    }

    /**
     * Rebuilds the icon list from scratch, so an empty list leaves no icons. Each icon keeps its
     * ScanHotspot in data, and iconClickListener casts it back when connecting.
     */
    public void updateDeviceList(List<ScanHotspot> devices) {
        iconListView.clearIcons();
        for (ScanHotspot h:devices) {
            DeviceIcon icon=new DeviceIcon();
            icon.label=h.name;
            icon.drawable=context.getResources().getDrawable(R.drawable.ic_tt_android);
            icon.data=h;
            iconListView.addIcon(icon);
        }
    }

    @Override
    public boolean show() {
        boolean ret= super.show();
        // The panel enters ENABLING, starts receiving and subscribes to events only when the
        // overlay actually showed; on false nothing else happens.
        if(ret) {
            setState(ReceivePanelState.ENABLING);
            TransferManager.getInstance().startReceiving();
            EventBusHolder.getInstance().register(this);
        }
        return ret;
    }

    @Override
    public boolean hideAfter(int millis) {
        // Unregistering happens at once, even when the hide itself is delayed.
        EventBusHolder.getInstance().unregister(this);
        return super.hideAfter(millis);
    }

    /**
     * Queues one download for each child of the message; a message with null children queues
     * nothing.
     */
    public void acceptFiles(Message resource) {
        if(resource.getChildren()!=null){

            for(Message m:(List<Message>)resource.getChildren()){
                TransferManager.getInstance().addDownload(m);
            }
        }

    }

    /**
     * Maps transfer events to panel states. Event types not listed here are ignored, and so is a
     * failed connect while the panel is closing.
     */
    public void onEventMainThread(TransferEvent tr) {
        if(tr.type == TransferEventType.ReceiverConnectSuccess){
            setState(ReceivePanelState.WAITING_RECV);
        }else if(tr.type==TransferEventType.ReceiverConnectFailed&&state!=ReceivePanelState.CLOSING){
            setState(ReceivePanelState.ENABLING);
        }else if(tr.type==TransferEventType.ReceivePreviewFiles){
            setState(ReceivePanelState.SHOW_RECV_PREVIEW);
        }else if(tr.type==TransferEventType.MULTI_SENDER_HOTSPOT){
            // Several senders were found, so the chooser is shown and refilled with the event's
            // hotspots.
            setState(ReceivePanelState.CHOOSE_DEVICE);
            updateDeviceList(tr.devices);
        }else if(tr.type==TransferEventType.NEW_MESSAGE_RECVD){
            showConfirmDialog(tr.resource);
        }

    }
}
