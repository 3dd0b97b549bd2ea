/*
 * Binds the actions of one SBSubCategory into RecyclerView cells and turns taps on a cell into
 * game steps. setSubCategory must run first, because it decides which layout branch
 * onBindViewHolder takes and triggers a full rebind. Each bind resets every per-cell view state
 * (overlay, attribute icons, price, enabled, selected, new badge), because holders are recycled
 * across actions. A tap goes through Holder.clickEvent. It either updates owned singleton data,
 * steps a singleton at once, or plays the doing animation, whose end performs the step through
 * GameManager.
 */
package com.zalrotro.schoolboy.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.helper.SoundClickListener;
import com.zalrotro.schoolboy.model.GameManager;
import com.zalrotro.schoolboy.model.SBAction;
import com.zalrotro.schoolboy.model.SBCurrency;
import com.zalrotro.schoolboy.model.SBParams;
import com.zalrotro.schoolboy.model.SBSubCategory;
import com.zalrotro.schoolboy.model.SBValue;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;

import org.greenrobot.eventbus.EventBus;

public class ActionCellAdapter extends RecyclerView.Adapter<ActionCellAdapter.Holder> {

    /**
     * Null until setSubCategory; getItemCount reports zero while it is null, and the bind methods
     * read its action array by adapter position.
     */
    private SBSubCategory mSBSubCategory;

    /**
     * These flags are exact, case-sensitive name matches set in setSubCategory. Business and
     * profit cells show an earning line instead of attribute icons. Business also keeps any owned
     * singleton disabled without checking containsLast.
     */
    private boolean isBusinessCategory;

    private boolean isProfitCategory;

    private boolean isImpressCategory;

    /**
     * Builds one icon for the attribute row: wrap_content size, vertically centred, a 10 dp gap to
     * its right and 1 dp padding on each side, with dp converted by CodeUtils.dpToPx. Each call
     * makes a new view, so the row is cleared before icons are added.
     */
    private ImageView buildAttributeImageView( int imageId, Context context ) {
        ImageView imageView = new ImageView( context );
        imageView.setImageResource( imageId );
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        imageParams.rightMargin = CodeUtils.dpToPx( 10 );
        imageView.setLayoutParams( imageParams );
        int padding = CodeUtils.dpToPx( 1 );
        imageView.setPadding( padding, padding, padding, padding );
        return imageView;
    }

    @Override
    public int getItemCount() {
        // Zero until setSubCategory is called, so binding never runs without a subcategory.
        return mSBSubCategory != null ? mSBSubCategory.getActions().length : 0;
    }

    /**
     * Looks up the action by position and hands it to the action overload, which does all the
     * work.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SBAction action = mSBSubCategory.getActions()[position];
        onBindViewHolder( holder, action );
    }

    /**
     * Fully rebinds a holder to one action and can also be called directly to refresh a single
     * visible cell. Each branch below sets every view it touches, so nothing from an earlier
     * action shows through after recycling.
     */
    public void onBindViewHolder( Holder holder, SBAction action ) {
        // A recycled holder may still be animating or showing the overlay from its previous
        // action. Cancelling ends that animation, so its step is taken for the tapped action
        // before the new one is set.
        holder.doingAnimation.cancel();
        holder.setAction( action );
        // Hidden again here because only onAnimationStart shows the overlay.
        holder.inactive.setVisibility( View.GONE );
        holder.title.setText( action.getTitle() );
        Context context = holder.itemView.getContext();
        // The drawable is looked up by the action name in lower case, so the resource name must
        // match that form.
        holder.imageAction.setImageResource( CodeUtils
                .imageIdByName( context, action.getName().toLowerCase() ) );
        SBParams params = action.getParamsPositive();
        if ( isBusinessCategory || isProfitCategory ) {
            // business or profit
            holder.attributeLayout.setVisibility( View.GONE );
            holder.businessEarning.setVisibility( View.VISIBLE );
            SBValue sbValue = params.getMoney();
            // The shown earning is the start value when the range is empty or reversed, and
            // otherwise the integer midpoint. Start 100 and end 300 give 200; start 100 and end
            // 101 give 100; start 500 and end 200 give 500.
            long earning = sbValue.getStart() >= sbValue.getEnd() ? sbValue.getStart()
                    : ( ( sbValue.getEnd() + sbValue.getStart() ) / 2 );
            // The business text adds the payout period from SBValue.getPeriod through
            // CodeUtils.daysToString; the profit text carries the amount alone.
            if ( isBusinessCategory ) {
                holder.businessEarning.setText( String.format( context.getString( R.string.cell_earninig ),
                        CodeUtils.amountToString( earning ), CodeUtils.daysToString( sbValue.getPeriod() ) ) );
            } else if ( isProfitCategory ) {
                holder.businessEarning.setText( String.format( context.getString( R.string.cell_profit ),
                        CodeUtils.amountToString( earning ) ) );
            }
        } else {
            holder.businessEarning.setVisibility( View.GONE );
            // all except business and profit categories
            boolean showLife = GameManager.calcValue( params.getHealth() ) > 0;
            boolean showDolg = GameManager.calcValue( params.getMood() ) > 0;
            boolean showRating = GameManager.calcValue( params.getStudy() ) > 0;
            // With no positive attribute the row is hidden rather than left empty.
            if ( !showLife && !showDolg && !showRating ) {
                holder.attributeLayout.setVisibility( View.GONE );
            } else {
                holder.attributeLayout.setVisibility( View.VISIBLE );
                // Icons from an earlier bind of this holder are removed first, or they would pile
                // up with each rebind.
                holder.attributeLayout.removeAllViews();
                if ( showLife ) {
                    holder.attributeLayout.addView( buildAttributeImageView( R.drawable.action_cell_life, context ) );
                }
                if ( showDolg ) {
                    holder.attributeLayout.addView( buildAttributeImageView( R.drawable.action_cell_dolg, context ) );
                }
                if ( showRating ) {
                    holder.attributeLayout.addView( buildAttributeImageView( R.drawable.action_cell_rating, context ) );
                }
            }
        }

        // Only the start of the price range is shown; a start of zero or less hides both the
        // amount and the currency.
        long amountPrice = action.getPrice().getStart();
        if ( amountPrice > 0 ) {
            holder.amount.setVisibility( View.VISIBLE );
            holder.currency.setVisibility( View.VISIBLE );

            // Currency G shows the coins icon; every other currency shows the money icon.
            if ( action.getPrice().getCurrency() == SBCurrency.G ) {
                holder.currency.setImageResource( R.drawable.ic_coins );
            } else {
                holder.currency.setImageResource( R.drawable.ic_money );
            }
            holder.amount.setText( CodeUtils.amountToString( amountPrice ) );
        } else {
            // INVISIBLE rather than GONE keeps their space in the layout.
            holder.amount.setVisibility( View.INVISIBLE );
            holder.currency.setVisibility( View.INVISIBLE );
        }
        UserDataManager userDataManager = App.getInstance().getUserDataManager();
        // An owned singleton disables its cell: always in the business category, and elsewhere
        // only when UserDataManager.containsLast also holds. Every path calls showSingleton, which
        // resets the enabled flag a recycled holder may still carry.
        if ( action.isSingleton() && userDataManager.contains( action.getName() ) ) {
            if ( isBusinessCategory ) {
                holder.showSingleton( true );
            } else if ( userDataManager.containsLast( action.getName() ) ) {
                holder.showSingleton( true );
            } else {
                holder.showSingleton( false );
            }
        } else {
            holder.showSingleton( false );
        }

        boolean isActionLock = false;
        // An item marked unlocked is never locked by level. Any other item is locked while the
        // current level is below the action's access level, for example level 3 against access
        // level 5.
        if ( !isActionLock && !userDataManager.isUnlockItem( action.getName() ) ) {
            isActionLock = App.getInstance().getGameManager().getCurrentLevel().getLevel() < action.getAccessLevel();
        }
        // Locked cells are marked selected, unless this bind disabled them as an owned singleton.
        if ( !isActionLock || !holder.clickable.isEnabled() ) {
            holder.clickable.setSelected( false );
            // The new badge shows once. The name is removed from the new-actions set on the bind
            // that shows it, so a later rebind of the same action hides the badge.
            if ( userDataManager.getNewActions().contains( action.getName() ) ) {
                holder.imageNew.setVisibility( View.VISIBLE );
                userDataManager.getNewActions().remove( action.getName() );
            } else {
                holder.imageNew.setVisibility( View.INVISIBLE );
            }
        } else {
            holder.clickable.setSelected( true );
            // A locked cell hides the badge but leaves the name in the new-actions set, so the
            // badge can still appear once the cell is no longer locked.
            holder.imageNew.setVisibility( View.INVISIBLE );
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.action_cell, parent, false );
        return new Holder( itemView );
    }

    /**
     * Needs a non-null subcategory, since its name is read at once; notifyDataSetChanged then
     * rebinds every visible cell with the new flags.
     */
    public void setSubCategory( SBSubCategory subCategory ) {
            mSBSubCategory = subCategory;
            isBusinessCategory = mSBSubCategory.getName().equals( "business" );
            isProfitCategory = mSBSubCategory.getName().equals( "profit" );
            isImpressCategory = mSBSubCategory.getName().equals( "impress" );
            notifyDataSetChanged();
    }

    /**
     * Holds one cell's views, its current action and its own doing animation. It is both the click
     * target and the animation listener, which links a tap to the step taken when the animation
     * ends.
     */
    public static class Holder extends RecyclerView.ViewHolder
            implements View.OnClickListener, Animation.AnimationListener {

        private final TextView title;

        private final ImageView imageAction;

        private final ImageView imageNew;

        private final LinearLayout attributeLayout;

        private final ImageView attributePeriod;

        private final TextView amount;

        private final ImageView currency;

        private final TextView businessEarning;

        private final View inactive;

        private final View clickable;

        private Animation doingAnimation;

        /**
         * Replaced on every bind; clickEvent and onAnimationEnd read it, so a step goes to
         * whichever action the holder holds when that call runs.
         */
        private SBAction mAction;

        public Holder(View itemView) {
            super( itemView );

            // Loaded once per holder and reused for every tap, with this holder as its listener.
            doingAnimation = AnimationUtils.loadAnimation( itemView.getContext(), R.anim.cell_doing_action );
            doingAnimation.setAnimationListener( this );

            clickable = itemView.findViewById( R.id.cell_action_clickable );
            clickable.setOnClickListener( new SoundClickListener( this ) );

            inactive = itemView.findViewById( R.id.cell_action_inactive );
            title = (TextView) itemView.findViewById( R.id.cell_action_title );
            imageAction = (ImageView) itemView.findViewById( R.id.cell_action_image_action );
            imageNew = (ImageView) itemView.findViewById( R.id.cell_action_image_action_new );
            attributeLayout = (LinearLayout) itemView.findViewById( R.id.cell_action_attribute_layout );
            attributePeriod = (ImageView) itemView.findViewById( R.id.cell_action_clock );
            amount = (TextView) itemView.findViewById( R.id.cell_action_amount );
            currency = (ImageView) itemView.findViewById( R.id.cell_action_currency );
            businessEarning = (TextView) itemView.findViewById( R.id.cell_action_business_earning );
        }

        private void playDoingAnimation() {
            inactive.startAnimation( doingAnimation );
        }

        /**
         * Decides what a tap does, checked in order. If user data already holds the action, its
         * singleton data is updated and a non-sticky UpdateUiEvent is posted. Otherwise, if
         * GameManager.available allows it, a singleton steps at once, and its cell is disabled
         * only when step returns true. Any other action either plays the doing animation, which
         * defers the step to onAnimationEnd, or steps at once when doing is false. onClick always
         * passes true.
         */
        public void clickEvent( boolean doing ) {
            if ( App.getInstance().getUserDataManager().contains( mAction.getName() ) ) {
                App.getInstance().getGameManager().updateSingletonUserData( mAction );
                EventBus.getDefault().post( new UpdateUiEvent() );
            }
            else if ( App.getInstance().getGameManager().available( mAction ) ) {
                if ( mAction.isSingleton() ) {
                    if ( App.getInstance().getGameManager().step( mAction ) ) {
                        showSingleton( true );
                    }
                } else {
                    if ( doing ) {
                        // lastAnimationStart is static, so the 400 ms gap applies across all
                        // cells. A tap within 400 ms of any animation start is ignored.
                        if ( System.currentTimeMillis() - lastAnimationStart > 400L ) playDoingAnimation();
                    } else {
                        App.getInstance().getGameManager().step( mAction );
                    }
                }
            }
        }

        public SBAction getAction() {
            return mAction;
        }

        public TextView getAmount() {
            return amount;
        }

        public LinearLayout getAttributeLayout() {
            return attributeLayout;
        }

        public ImageView getAttributePeriod() {
            return attributePeriod;
        }

        public TextView getBusinessEarning() {
            return businessEarning;
        }

        public View getClickable() {
            return clickable;
        }

        public ImageView getCurrency() {
            return currency;
        }

        public Animation getDoingAnimation() {
            return doingAnimation;
        }

        public ImageView getImageAction() {
            return imageAction;
        }

        public ImageView getImageNew() {
            return imageNew;
        }

        public View getInactive() {
            return inactive;
        }

        public TextView getTitle() {
            return title;
        }

        /**
         * True only for a cell that is both selected and disabled; a bind marks a cell selected
         * only while it stays enabled, so a fresh bind never makes this true.
         */
        public boolean isSingletonShowed() {
            return clickable.isSelected() && !clickable.isEnabled();
        }

        /**
         * Shared by all holders and zero when the class loads, so the first tap in the process
         * always passes the 400 ms check. It is set when an animation starts, not when a tap
         * arrives.
         */
        private static long lastAnimationStart;

        @Override
        public void onAnimationEnd(Animation animation) {
            inactive.setVisibility( View.GONE );
            App.getInstance().getGameManager().step( mAction );
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {
            // Records the shared start time and shows the overlay that the animation plays on.
            lastAnimationStart = System.currentTimeMillis();
            inactive.setVisibility( View.VISIBLE );
        }

        @Override
        public void onClick( View v ) {
            clickEvent( true );
        }

        public void setAction( SBAction action ) {
            this.mAction = action;
        }

        /**
         * True disables the clickable view and false enables it again; each bind relies on the
         * false case to undo a previous action's disabled state.
         */
        public void showSingleton( boolean isSingleton ) {
            clickable.setEnabled( !isSingleton );
        }
    }

}
