/*
 * Shows the actions of one sub-category as a vertical RecyclerView list. The sub-category comes
 * from the indices that ActionFragment placed in the arguments, and the adapter is built in
 * onViewCreated. All rows are rebound on each onStart and on every UpdateUiEvent received while
 * started. showAction scrolls to an action and makes its row blink.
 */
package com.zalrotro.schoolboy.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.SBSubCategory;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActionFragmentList extends Fragment implements ActionFragment.ShowAction {

    private RecyclerView recyclerView;
    private ActionCellAdapter actionCellAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.action_fragment_list, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUiEvent event) {
        // Rebinds every row, because the event does not say which action changed.
        actionCellAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on start because updates posted while stopped were missed while unregistered.
        actionCellAdapter.notifyDataSetChanged();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        actionCellAdapter = new ActionCellAdapter();
        // Needs arguments written by ActionFragment.setupArgsSubFragment; without them the lookup
        // gets wrong indices.
        SBSubCategory sbSubCategory = ActionFragment.getSubCategory(this);
        actionCellAdapter.setSubCategory(sbSubCategory);
        recyclerView.setAdapter(actionCellAdapter);
    }


    @Override
    public void showAction(final int pos) {
        // Scrolling does not lay out the row at once. The 200 ms delay gives the list time to
        // create the row's view holder. If the holder is still null by then, the row simply does
        // not blink.
        recyclerView.scrollToPosition(pos);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolderForAdapterPosition = recyclerView.findViewHolderForAdapterPosition(pos);
                if (viewHolderForAdapterPosition != null) {
                    Animation animation = AnimationUtils.loadAnimation(recyclerView.getContext(), R.anim.blink);
                    viewHolderForAdapterPosition.itemView.startAnimation(animation);
                }
            }
        }, 200);
    }
    

}
