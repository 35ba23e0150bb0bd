/*
 * Drives a sliding overlay that lets the sender pick a receiving device for a list of items.
 * open() stores the items, shows the panel, starts sending after a delay and registers for device
 * events. onEventMainThread adds and removes device icons and moves the panel through
 * SendPanelState. Tapping an icon reports the device to the caller's listener, sends the stored
 * items to it and hides the panel. Both close() and icon taps hide through hideAfter, which
 * unregisters from EventBusHolder first.
 */
package com.pelleria.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.pelleria.share.stats.Analytics;
import com.pelleria.share.log.Logger;
import com.pelleria.share.log.OnIconClickedListener;
import com.pelleria.share.log.UiUtils;
import com.pelleria.share.transfer.DeviceEvent;
import com.pelleria.share.transfer.DeviceEventType;
import com.pelleria.share.transfer.EventBusHolder;
import com.pelleria.share.transfer.TransferManager;
import com.pelleria.share.widget.DeviceIcon;
import com.pelleria.share.widget.DeviceListView;
import com.rey.material.widget.Button;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.TextView;

import dz.transfer.sdk.model.TTDevice;

import java.util.List;

public class SendPanelController extends SlidingOverlay {

    private SendPanelState state;
    private DeviceListView deviceList;
    private Button headerLeftButton;
    private ImageButton headerRightButton;
    private TextView headerText;
    private TextView centerText;

    /**
     * The items given to open(); they are sent as a whole to whichever device is tapped.
     */
    List items;
    private View noDeviceImage;
    /**
     * Listener from open(); it gets the tapped TTDevice before sendFiles is called.
     */
    OnIconClickedListener callback;
    OnIconClickedListener iconClickListener = new OnIconClickedListener<DeviceIcon>() {
        @Override
        public void onResult(DeviceIcon obj) {
            Logger.log("SendPanelController", "device icon clicked:"+((DeviceIcon)obj).label);
            if(callback!=null){
                callback.onResult((TTDevice)obj.data);
            }
            TransferManager.getInstance().sendFiles(items, (TTDevice)obj.data);
            // Hiding at once also ends device events, so the list is no longer updated after a
            // tap.
            hideAfter(0);
        }
    };

    public SendPanelController(Context context,ViewGroup parent){
        super(context,parent);
    }


    /**
     * Binds every view that setState touches, so it must run before any setState call;
     * createContent calls it.
     */
    private void bindViews(View view){
        headerRightButton=(ImageButton)view.findViewById(R.id.header_button_r);
        IconicsDrawable closeIcon=new IconicsDrawable(context, GoogleMaterial.Icon.gmd_close).actionBar().colorRes(R.color.colorPrimary);
        headerRightButton.setImageDrawable(closeIcon);
        headerRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        headerText=(TextView)view.findViewById(R.id.header_text) ;
        centerText=(TextView)view.findViewById(R.id.send_panel_center_text);
        headerLeftButton=(Button)view.findViewById(R.id.header_button_l);

        deviceList=(DeviceListView)view.findViewById(R.id.icon_list_view);
        noDeviceImage=view.findViewById(R.id.no_device_img);

        deviceList.setOnIconClickedListener(iconClickListener) ;
    }

    private void addDevice(TTDevice device) {
        // Removing first keeps a reconnecting device from being listed twice, and DEVICE_LIST then
        // overrides whatever state removeDevice set. For example, adding A to an empty list goes
        // through WAITING_DEVICE, then DEVICE_LIST, and then A's icon appears.
        removeDevice(device);
        setState(SendPanelState.DEVICE_LIST);
        DeviceIcon icon=new DeviceIcon();
        icon.label=device.getDisplayName();
        icon.drawable=context.getResources().getDrawable(R.drawable.ic_tt_android);
        icon.data=device;
        deviceList.addIcon(icon);
    }

    /**
     * Removes only the first icon whose data equals the device, then falls back to WAITING_DEVICE
     * when the icon list is empty.
     */
    private void removeDevice(TTDevice device) {
        List<DeviceIcon> icoList=deviceList.getIcons();
        if(icoList!=null&&icoList.size()!=0){

            for(DeviceIcon i:icoList){
                if(i.data.equals(device)){
                    deviceList.removeIcon(i.getPosition());
                    break;
                }
            }
            if(icoList.size()==0){
                setState(SendPanelState.WAITING_DEVICE);
            }
        }else{
            setState(SendPanelState.WAITING_DEVICE);
        }
    }

    /**
     * The closing text shows at once and sending stops now, but the panel hides only after 3000
     * ms.
     */
    final void close() {
        setState(SendPanelState.CLOSING);
        hideAfter(3000);
        TransferManager.getInstance().stopSending();
        Analytics.statSimpleEvent("close_send_panel");
    }

    @Override
    public View createContent(Context context, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.send_panel_popup_warpper, parent, false);

        bindViews(view);
        return view;
    }

    /**
     * Each branch sets only the views it names; CLOSING leaves the device list and texts in place
     * and only changes the header and disables the close button.
     */
    public void setState(SendPanelState state){
        // while closing, only a new enable may change the state
        if(this.state==SendPanelState.CLOSING&&state!=SendPanelState.ENABLING
                ){
            return ;
        }
        this.state=state;
        // ENABLING is the only state that re-enables the close button after CLOSING has disabled
        // it.
        if (state == SendPanelState.ENABLING){
            headerText.setVisibility(View.VISIBLE);
            centerText.setVisibility(View.VISIBLE) ;
            headerRightButton.setVisibility(View.VISIBLE);
            headerRightButton.setEnabled(true);
            headerLeftButton.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
            noDeviceImage.setVisibility(View.VISIBLE);
            headerText.setText(R.string.send_center_text_enabling);
            centerText.setText(R.string.send_center_text_waiting_device);

        }else if(state==SendPanelState.WAITING_DEVICE){
            headerText.setVisibility(View.VISIBLE);
            centerText.setVisibility(View.VISIBLE) ;
            headerRightButton.setVisibility(View.VISIBLE);

            headerLeftButton.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
            noDeviceImage.setVisibility(View.VISIBLE);
            headerText.setText(R.string.searching_users);
            centerText.setText(R.string.send_center_text_waiting_device);
        }else if(state==SendPanelState.DEVICE_LIST){
            headerText.setVisibility(View.VISIBLE);
            centerText.setVisibility(View.GONE) ;
            headerRightButton.setVisibility(View.VISIBLE);

            headerLeftButton.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            noDeviceImage.setVisibility(View.GONE);
            headerText.setText(R.string.send_header_text_select_user);
        }else if (state==SendPanelState.CLOSING){
            headerRightButton.setEnabled(false);
            headerText.setText(R.string.closing);
        }
    }

    @Override
    public boolean hideAfter(int millis) {
        EventBusHolder.getInstance().unregister(this);
        return super.hideAfter(millis);
    }

    /**
     * Stores the items to send, then starts sending 1000 ms after a successful show, unless the
     * panel is closing by then. The callback is stored and the panel registers for events even
     * when the show fails.
     */
    public boolean open(List list,OnIconClickedListener listener) {
        this.items=list;
        boolean ret= super.show();
        if(ret) {
            setState(SendPanelState.ENABLING);
            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The state is checked when the delay ends, so a close within the 1000 ms
                    // prevents sending from starting.
                    if(state!=SendPanelState.CLOSING)
                        TransferManager.getInstance().startSending();
                }
            },1000L);

        }
        this.callback=listener;
        EventBusHolder.getInstance().register(this);
        return ret;
    }

    public void onEventMainThread(DeviceEvent event){
        Logger.log("SendPanelController","onEvent:"+event);
        if(event.type== DeviceEventType.SenderCreateSuccess){
            setState(SendPanelState.WAITING_DEVICE);
        }else if(event.type== DeviceEventType.NewDeviceConnected){
            setState(SendPanelState.DEVICE_LIST);

            addDevice(event.device);
        }else if(event.type== DeviceEventType.DeviceDisconnected){
            // Removing the last connected device returns the panel to WAITING_DEVICE.
            removeDevice(event.device);
        }
    }
    
}
