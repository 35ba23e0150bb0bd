/*
 * Hosts four selectable media modules (apps, photos, audio, video) and merges their selections.
 * setupContent adds the modules, and onFragmentCreated sets this fragment as each created child's
 * view delegate. onSelectionChanged pushes the summed count to the OnCountChangedListener. Text
 * from the SearchView is passed to every child as a filter as it changes.
 */
package com.pelleria.share;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;

import com.pelleria.share.stats.Analytics;
import com.pelleria.share.log.Logger;
import com.pelleria.share.selectable.BaseSelectableFragment;
import com.pelleria.share.selectable.InstalledAppFragment;
import com.pelleria.share.selectable.AudioFragment;
import com.pelleria.share.selectable.PhotoFragment;
import com.pelleria.share.selectable.VideoFragment;
import com.pelleria.share.widget.OnGridItemSelectedListener;

import dz.http.ext.LogExtensions;

import java.util.LinkedList;
import java.util.List;

public final class SendFragment extends ContainerFragment implements SearchView.OnQueryTextListener,OnGridItemSelectedListener {

    public static final SendFragmentTag tags;
    private OnCountChangedListener countListener;
    public static  String TAG="SendFragment";

    /**
     * Joins each child's selected items in fragment order; a child that returns null adds nothing.
     * The result is a new list built on every call.
     */
    public final List getSelectedItems() {
        List selected= new LinkedList();
        List<BaseSelectableFragment> frags=(List)getFragments();
        if(frags!=null){
            for(BaseSelectableFragment fragment:frags){
                int count;
                List sf = fragment.getSelectedItems();
                if(sf==null){
                    count=0;
                }else{
                    count=sf.size() ;
                }
                Logger.log(tags.getTag(), "fragment:"+fragment+" select count:"+count);
                if(count>0){

                    selected.addAll(sf);
                }
            }
        }
        return selected;
    }

    /**
     * Adds up getSelectedCount over the children and counts a null child as 0; for example, 3 apps
     * and 2 photos selected give 5. Returns 0 when there are no fragments.
     */
    public final int getTotalCount() {
        int total=0;
        List<BaseSelectableFragment> frags=(List)getFragments();
        if(frags!=null){
            for(BaseSelectableFragment fragment:frags){
                total=((fragment!=null)?fragment.getSelectedCount():0)+total;
            }
        }
        return total;
    }

    public final void clearSelections() {
        List<BaseSelectableFragment> frags=(List)getFragments();
        if(frags!=null){
            for(BaseSelectableFragment fragment:frags){
                if(fragment!=null){
                    fragment.clearSelection();
                }

            }
        }
    }

    /**
     * Registers this fragment as the child's view delegate; onFragmentCreated calls it for each
     * created child.
     */
    public void attachChild(BaseSelectableFragment fragment){
        fragment.setViewDelegate(this);

    }


    public final void setCountListener(OnCountChangedListener listener){
        this.countListener=listener;
    }


    private String query;

    public final void filterChildren(String s){
        List<BaseSelectableFragment> frags=(List)getFragments();
        if(frags!=null){
            for(BaseSelectableFragment fragment:frags){
                if(fragment!=null){
                    fragment.filterContent(s);
                }

            }
        }
    }


    @Override
    public void onSelectionChanged(int position) {
        if(this.countListener!=null){

            this.countListener.onCountChanged(getTotalCount());
        }
    }


    @Override
    public void setupContent(){

        LogExtensions.logDebug("onInitChilds", SendFragmentTag.INSTANCE.getTag());
        Context context2= getActivity();
        Context hostContext=context2;
        Context context=hostContext;
        String name=context.getString(R.string.module_apps);
        this.addModule((new ModuleInfo(name, InstalledAppFragment.class)), false);

        context2= getActivity();
        context=context2;
        name=context.getString(R.string.module_photos);
        this.addModule((new ModuleInfo(name, PhotoFragment.class)), false);
        context2 = getActivity();
        context=context2;
        name=context.getString(R.string.module_ring);
        this.addModule((new ModuleInfo(name, AudioFragment.class)), false);
        context2= getActivity();
        context=context2;
        name=context.getString(R.string.module_video);
        this.addModule((new ModuleInfo(name,
                VideoFragment.class)), true);
    }

    @Override
    public void onFragmentCreated(BaseFragment fragment){
        // Every created child is cast to BaseSelectableFragment; any other fragment type would
        // throw ClassCastException here.
        attachChild((BaseSelectableFragment) fragment);

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting only logs and consumes the event, because filtering already ran as the text
        // changed.
        Logger.log(tags.getTag(),"onQueryTextSubmit:"+s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        Logger.log(tags.getTag(),"onQueryTextChange:"+s);
        this.query=s;
        // Each text change refilters all children with the current text.
        this.filterChildren(s);
        // The search statistic is recorded only when the text becomes empty.
        if(TextUtils.isEmpty(s)){
            Analytics.statSearch();
        }
        return true;
    }


    public SendFragment() {
    }

    static {
        // Reading SendFragmentTag.INSTANCE loads that class, whose static block has set INSTANCE
        // by the time this assignment completes.
        tags = SendFragmentTag.INSTANCE;
      TAG = "SendFragment";
    }
}
