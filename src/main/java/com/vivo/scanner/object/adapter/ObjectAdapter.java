/*
 * Shows a scrolling list with one header row followed by one card per recognized entry, reusing a
 * single card layout for every entry type. getItemViewType marks row 0 as type 1,
 * onCreateViewHolder inflates the header or card layout from that type, and onBindViewHolder maps
 * adapter position p to entries[p - 1], choosing which card slots to fill, hide and size from the
 * entry's runtime class. The entries list is stored by reference and shared with onItemDelete,
 * which removes from it and notifies the view. User actions leave through four optional listeners
 * that are set after construction and checked for null before each call.
 */
package com.vivo.scanner.object.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.scanner.R;
import com.vivo.scanner.glide.GlideApp;
import com.vivo.scanner.glide.SvgRequestListener;
import com.vivo.scanner.util.ViewLayoutUtils;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.object.card.AnimalPlantEntry;
import com.vivo.scanner.object.card.BaseEntry;
import com.vivo.scanner.object.card.BookEntry;
import com.vivo.scanner.object.card.BrandEntry;
import com.vivo.scanner.object.card.CarEntry;
import com.vivo.scanner.object.card.FilmEntry;
import com.vivo.scanner.object.card.LampBean;
import com.vivo.scanner.object.card.MusicEntry;
import com.vivo.scanner.object.card.PersonEntry;
import com.vivo.scanner.object.card.SpotEntry;
import com.vivo.scanner.widget.RoundRectImageView;

import java.util.List;

/**
 * Implements ItemDeleteListener so a swipe handler can pass adapter positions straight in; the
 * header counts as position 0 in every position received or reported, except onDetailClick, which
 * gets the entry index.
 */
@SuppressLint("all")
public class ObjectAdapter extends RecyclerView.Adapter implements ItemDeleteListener {

    /**
     * Entry i is shown at adapter position i + 1; onItemDelete removes from this same list object,
     * so the list the caller passed in changes too.
     */
    private List<BaseEntry> entries;
    /**
     * Used for inflating, for resources and for the Glide request in the lamp branch;
     * HeaderViewHolder also reads it.
     */
    private Context context;
    /**
     * Each listener is optional; every call site checks for null, so an unset listener just drops
     * that event.
     */
    private OnHeaderTouchListener headerTouchListener;
    private OnItemRemovedListener itemRemovedListener;
    private OnItemClickListener itemClickListener;
    private OnDetailClickListener detailClickListener;

    /**
     * The list is not copied, and a null list would fail on the first getItemCount call.
     */
    public ObjectAdapter(List<BaseEntry> entries, Context context) {
        this.entries = entries;
        this.context = context;
    }

    /**
     * Type 1 comes only from getItemViewType for position 0; every other type, including the
     * default 0, gets a card. Inflating with attachToRoot false applies the parent's layout params
     * without adding the view, which RecyclerView does itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View headerView = LayoutInflater.from(context)
                    .inflate(R.layout.header_view_layout, parent, false);
            return new HeaderViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.card_common_layout, parent, false);
            return new CardViewHolder(view);
        }
    }

    /**
     * Header holders are left as created; only cards are bound. Holders are recycled across entry
     * types, so each of the nine type branches sets the visibility of all seven card slots, and
     * each shown text slot resets its max line count, leaving nothing from a previous entry
     * visible.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CardViewHolder) {
            CardViewHolder cardHolder = (CardViewHolder) holder;
            // position 0 is the header, so entries start at position 1
            BaseEntry entry = entries.get(position - 1);
            // The flags are computed once and used twice: first to pick the text layout, then
            // below to pick the image size. An entry of none of these types gets no text changes,
            // and its image falls through to the large size.
            boolean isAnimalPlant = entry instanceof AnimalPlantEntry;
            boolean isMusic = entry instanceof MusicEntry;
            boolean isFilm = entry instanceof FilmEntry;
            boolean isPerson = entry instanceof PersonEntry;
            boolean isCar = entry instanceof CarEntry;
            boolean isSpot = entry instanceof SpotEntry;
            boolean isBook = entry instanceof BookEntry;
            boolean isBrand = entry instanceof BrandEntry;
            boolean isLamp = entry instanceof LampBean.ResBean.LampEntry;
            if (isAnimalPlant) {
                AnimalPlantEntry item = (AnimalPlantEntry) entry;
                // Titles are shown as is with no prefix; this null-or-blank test hides a slot in
                // every branch but the lamp one.
                if (item.getName() == null || item.getName().trim().equals("")) {
                    cardHolder.titleView.setVisibility(View.GONE);
                } else {
                    cardHolder.titleView.setVisibility(View.VISIBLE);
                    cardHolder.titleView.setText(item.getName());
                }
                // A value that is null, empty or only whitespace hides its slot; otherwise a
                // resource prefix is put before it. For example an alias of "  " hides the slot,
                // while "tiger" is shown as card_prefix_alias followed by "tiger".
                if (item.getAlias() == null || item.getAlias().trim().equals("")) {
                    cardHolder.aliasView.setVisibility(View.GONE);
                } else {
                    cardHolder.aliasView.setVisibility(View.VISIBLE);
                    cardHolder.aliasView.setText(context.getResources().getString(R.string.card_prefix_alias) + item.getAlias());
                    cardHolder.aliasView.setMaxLines(1);
                }
                if (item.getSubject() == null || item.getSubject().trim().equals("")) {
                    cardHolder.subjectView.setVisibility(View.GONE);
                } else {
                    cardHolder.subjectView.setVisibility(View.VISIBLE);
                    cardHolder.subjectView.setText(context.getResources().getString(R.string.card_prefix_subject) + item.getSubject());
                    cardHolder.subjectView.setMaxLines(1);
                }
                // The summary is the only animal-plant line allowed two lines; the alias and
                // subject are clipped to one.
                if (item.getSummary() == null || item.getSummary().trim().equals("")) {
                    cardHolder.summaryView.setVisibility(View.GONE);
                } else {
                    cardHolder.summaryView.setVisibility(View.VISIBLE);
                    cardHolder.summaryView.setText(context.getResources().getString(R.string.card_prefix_summary) + item.getSummary());
                    cardHolder.summaryView.setMaxLines(2);
                }
                // Animal-plant cards never use the fourth text slot but always show the support
                // line.
                cardHolder.extraView.setVisibility(View.GONE);
                cardHolder.supportView.setVisibility(View.VISIBLE);
                // With no detail link the button is hidden and the support line gets the normal
                // bottom margin; with a link its margin is set to 0. The margin is set on both
                // paths because a recycled holder keeps whatever margin its previous entry left.
                if (item.getDetailUrl() == null || item.getDetailUrl().trim().equals("")) {
                    cardHolder.detailButton.setVisibility(View.GONE);
                    ViewLayoutUtils.setBottomMargin(cardHolder.supportView, context.getResources().getDimensionPixelSize(R.dimen.normal_margin));
                } else {
                    cardHolder.detailButton.setVisibility(View.VISIBLE);
                    ViewLayoutUtils.setBottomMargin(cardHolder.supportView, 0);
                }
            } else if (isMusic) {
                // Music puts the producer in the alias slot and the release date in the subject
                // slot; the play link decides the detail button, with the same margin rule as
                // animal-plant.
                MusicEntry item = (MusicEntry) entry;
                if (item.getName() == null || item.getName().trim().equals("")) {
                    cardHolder.titleView.setVisibility(View.GONE);
                } else {
                    cardHolder.titleView.setVisibility(View.VISIBLE);
                    cardHolder.titleView.setText(item.getName());
                }
                if (item.getProducer() == null || item.getProducer().trim().equals("")) {
                    cardHolder.aliasView.setVisibility(View.GONE);
                } else {
                    cardHolder.aliasView.setVisibility(View.VISIBLE);
                    cardHolder.aliasView.setText(context.getResources().getString(R.string.card_prefix_producer) + item.getProducer());
                    cardHolder.aliasView.setMaxLines(1);
                }
                if (item.getReleased() == null || item.getReleased().trim().equals("")) {
                    cardHolder.subjectView.setVisibility(View.GONE);
                } else {
                    cardHolder.subjectView.setVisibility(View.VISIBLE);
                    cardHolder.subjectView.setText(context.getResources().getString(R.string.card_prefix_released) + item.getReleased());
                    cardHolder.subjectView.setMaxLines(1);
                }
                cardHolder.summaryView.setVisibility(View.GONE);
                cardHolder.extraView.setVisibility(View.GONE);
                cardHolder.supportView.setVisibility(View.VISIBLE);
                if (item.getPlayUrl() == null || item.getPlayUrl().trim().equals("")) {
                    cardHolder.detailButton.setVisibility(View.GONE);
                    ViewLayoutUtils.setBottomMargin(cardHolder.supportView, context.getResources().getDimensionPixelSize(R.dimen.normal_margin));
                } else {
                    cardHolder.detailButton.setVisibility(View.VISIBLE);
                    ViewLayoutUtils.setBottomMargin(cardHolder.supportView, 0);
                }
            } else if (isFilm) {
                // Film fills four text slots with title, director, protagonists and production
                // place, and hides the support line, so no margin is set on it here.
                FilmEntry item = (FilmEntry) entry;
                if (item.getFilmName() == null || item.getFilmName().trim().equals("")) {
                    cardHolder.titleView.setVisibility(View.GONE);
                } else {
                    cardHolder.titleView.setVisibility(View.VISIBLE);
                    cardHolder.titleView.setText(item.getFilmName());
                }
                if (item.getDirector() == null || item.getDirector().trim().equals("")) {
                    cardHolder.aliasView.setVisibility(View.GONE);
                } else {
                    cardHolder.aliasView.setVisibility(View.VISIBLE);
                    cardHolder.aliasView.setText(context.getResources().getString(R.string.card_prefix_director) + item.getDirector());
                    cardHolder.aliasView.setMaxLines(1);
                }
                if (item.getProtagonists() == null || item.getProtagonists().trim().equals("")) {
                    cardHolder.subjectView.setVisibility(View.GONE);
                } else {
                    cardHolder.subjectView.setVisibility(View.VISIBLE);
                    cardHolder.subjectView.setText(context.getResources().getString(R.string.card_prefix_protagonists) + item.getProtagonists());
                    cardHolder.subjectView.setMaxLines(1);
                }
                if (item.getRegion() == null || item.getRegion().trim().equals("")) {
                    cardHolder.summaryView.setVisibility(View.GONE);
                } else {
                    cardHolder.summaryView.setVisibility(View.VISIBLE);
                    cardHolder.summaryView.setText(context.getResources().getString(R.string.card_prefix_production_place) + item.getRegion());
                    cardHolder.summaryView.setMaxLines(1);
                }
                cardHolder.extraView.setVisibility(View.GONE);
                if (item.getFilmDetailUrl() == null || item.getFilmDetailUrl().trim().equals("")) {
                    cardHolder.detailButton.setVisibility(View.GONE);
                } else {
                    cardHolder.detailButton.setVisibility(View.VISIBLE);
                }
                cardHolder.supportView.setVisibility(View.GONE);
            } else if (isPerson) {
                // The person summary goes in the alias slot with no prefix and up to four lines;
                // the other text slots and the support line are hidden.
                PersonEntry item = (PersonEntry) entry;
                if (item.getPersonName() == null || item.getPersonName().trim().equals("")) {
                    cardHolder.titleView.setVisibility(View.GONE);
                } else {
                    cardHolder.titleView.setVisibility(View.VISIBLE);
                    cardHolder.titleView.setText(item.getPersonName());
                }
                if (item.getPersonSummary() == null || item.getPersonSummary().trim().equals("")) {
                    cardHolder.aliasView.setVisibility(View.GONE);
                } else {
                    cardHolder.aliasView.setVisibility(View.VISIBLE);
                    cardHolder.aliasView.setText(item.getPersonSummary());
                    cardHolder.aliasView.setMaxLines(4);
                }
                cardHolder.subjectView.setVisibility(View.GONE);
                cardHolder.summaryView.setVisibility(View.GONE);
                cardHolder.extraView.setVisibility(View.GONE);
                if (item.getPersonSummaryUrl() == null || item.getPersonSummaryUrl().trim().equals("")) {
                    cardHolder.detailButton.setVisibility(View.GONE);
                } else {
                    cardHolder.detailButton.setVisibility(View.VISIBLE);
                }
                cardHolder.supportView.setVisibility(View.GONE);
            } else if (isCar) {
                // Car shows level and reference price, keeps the support line and applies the same
                // link-dependent margin as animal-plant and music.
                CarEntry item = (CarEntry) entry;
                if (item.getName() == null || item.getName().trim().equals("")) {
                    cardHolder.titleView.setVisibility(View.GONE);
                } else {
                    cardHolder.titleView.setVisibility(View.VISIBLE);
                    cardHolder.titleView.setText(item.getName());
                }
                if (item.getLevel() == null || item.getLevel().trim().equals("")) {
                    cardHolder.aliasView.setVisibility(View.GONE);
                } else {
                    cardHolder.aliasView.setVisibility(View.VISIBLE);
                    cardHolder.aliasView.setText(context.getResources().getString(R.string.card_prefix_level) + item.getLevel());
                    cardHolder.aliasView.setMaxLines(1);
                }
                if (item.getReferencePrice() == null || item.getReferencePrice().trim().equals("")) {
                    cardHolder.subjectView.setVisibility(View.GONE);
                } else {
                    cardHolder.subjectView.setVisibility(View.VISIBLE);
                    cardHolder.subjectView.setText(context.getResources().getString(R.string.card_prefix_referencePrice) + item.getReferencePrice());
                    cardHolder.subjectView.setMaxLines(1);
                }
                cardHolder.summaryView.setVisibility(View.GONE);
                cardHolder.extraView.setVisibility(View.GONE);
                cardHolder.supportView.setVisibility(View.VISIBLE);
                if (item.getDetailToH5() == null || item.getDetailToH5().trim().equals("")) {
                    cardHolder.detailButton.setVisibility(View.GONE);
                    ViewLayoutUtils.setBottomMargin(cardHolder.supportView, context.getResources().getDimensionPixelSize(R.dimen.normal_margin));
                } else {
                    cardHolder.detailButton.setVisibility(View.VISIBLE);
                    ViewLayoutUtils.setBottomMargin(cardHolder.supportView, 0);
                }
            } else if (isSpot) {
                // Spot shows opening time and ticket information and, like film, hides the support
                // line.
                SpotEntry item = (SpotEntry) entry;
                if (item.getName() == null || item.getName().trim().equals("")) {
                    cardHolder.titleView.setVisibility(View.GONE);
                } else {
                    cardHolder.titleView.setVisibility(View.VISIBLE);
                    cardHolder.titleView.setText(item.getName());
                }
                if (item.getOpeningTime() == null || item.getOpeningTime().trim().equals("")) {
                    cardHolder.aliasView.setVisibility(View.GONE);
                } else {
                    cardHolder.aliasView.setVisibility(View.VISIBLE);
                    cardHolder.aliasView.setText(context.getResources().getString(R.string.card_prefix_opening_time) + item.getOpeningTime());
                    cardHolder.aliasView.setMaxLines(1);
                }
                if (item.getTicketInformation() == null || item.getTicketInformation().trim().equals("")) {
                    cardHolder.subjectView.setVisibility(View.GONE);
                } else {
                    cardHolder.subjectView.setVisibility(View.VISIBLE);
                    cardHolder.subjectView.setText(context.getResources().getString(R.string.card_prefix_ticket_info) + item.getTicketInformation());
                    cardHolder.subjectView.setMaxLines(1);
                }
                cardHolder.summaryView.setVisibility(View.GONE);
                cardHolder.extraView.setVisibility(View.GONE);
                if (item.getDetailToH5() == null || item.getDetailToH5().trim().equals("")) {
                    cardHolder.detailButton.setVisibility(View.GONE);
                } else {
                    cardHolder.detailButton.setVisibility(View.VISIBLE);
                }
                cardHolder.supportView.setVisibility(View.GONE);
            } else if (isBook) {
                // Book is the only type that fills all five text slots, with its summary in the
                // fourth slot limited to two lines.
                BookEntry item = (BookEntry) entry;
                if (item.getTitle() == null || item.getTitle().trim().equals("")) {
                    cardHolder.titleView.setVisibility(View.GONE);
                } else {
                    cardHolder.titleView.setVisibility(View.VISIBLE);
                    cardHolder.titleView.setText(item.getTitle());
                }
                if (item.getAuthor() == null || item.getAuthor().trim().equals("")) {
                    cardHolder.aliasView.setVisibility(View.GONE);
                } else {
                    cardHolder.aliasView.setVisibility(View.VISIBLE);
                    cardHolder.aliasView.setText(context.getResources().getString(R.string.card_prefix_author) + item.getAuthor());
                    cardHolder.aliasView.setMaxLines(1);
                }
                if (item.getPrice() == null || item.getPrice().trim().equals("")) {
                    cardHolder.subjectView.setVisibility(View.GONE);
                } else {
                    cardHolder.subjectView.setVisibility(View.VISIBLE);
                    cardHolder.subjectView.setText(context.getResources().getString(R.string.card_prefix_price) + item.getPrice());
                    cardHolder.subjectView.setMaxLines(1);
                }
                if (item.getPubDate() == null || item.getPubDate().trim().equals("")) {
                    cardHolder.summaryView.setVisibility(View.GONE);
                } else {
                    cardHolder.summaryView.setVisibility(View.VISIBLE);
                    cardHolder.summaryView.setText(context.getResources().getString(R.string.card_prefix_publication_time) + item.getPubDate());
                    cardHolder.summaryView.setMaxLines(1);
                }
                if (item.getSummary() == null || item.getSummary().trim().equals("")) {
                    cardHolder.extraView.setVisibility(View.GONE);
                } else {
                    cardHolder.extraView.setVisibility(View.VISIBLE);
                    cardHolder.extraView.setText(context.getResources().getString(R.string.card_prefix_info) + item.getSummary());
                    cardHolder.extraView.setMaxLines(2);
                }
                if (item.getBookDetailUrl() == null || item.getBookDetailUrl().trim().equals("")) {
                    cardHolder.detailButton.setVisibility(View.GONE);
                } else {
                    cardHolder.detailButton.setVisibility(View.VISIBLE);
                }
                cardHolder.supportView.setVisibility(View.GONE);
            } else if (isBrand) {
                // Brand matches the person layout but keeps the support line, so its bottom margin
                // follows the detail link.
                BrandEntry item = (BrandEntry) entry;
                if (item.getName() == null || item.getName().trim().equals("")) {
                    cardHolder.titleView.setVisibility(View.GONE);
                } else {
                    cardHolder.titleView.setVisibility(View.VISIBLE);
                    cardHolder.titleView.setText(item.getName());
                }
                if (item.getSummary() == null || item.getSummary().trim().equals("")) {
                    cardHolder.aliasView.setVisibility(View.GONE);
                } else {
                    cardHolder.aliasView.setVisibility(View.VISIBLE);
                    cardHolder.aliasView.setText(item.getSummary());
                    cardHolder.aliasView.setMaxLines(4);
                }
                cardHolder.subjectView.setVisibility(View.GONE);
                cardHolder.summaryView.setVisibility(View.GONE);
                cardHolder.extraView.setVisibility(View.GONE);
                cardHolder.supportView.setVisibility(View.VISIBLE);
                if (item.getDetailToH5() == null || item.getDetailToH5().trim().equals("")) {
                    cardHolder.detailButton.setVisibility(View.GONE);
                    ViewLayoutUtils.setBottomMargin(cardHolder.supportView, context.getResources().getDimensionPixelSize(R.dimen.normal_margin));
                } else {
                    cardHolder.detailButton.setVisibility(View.VISIBLE);
                    ViewLayoutUtils.setBottomMargin(cardHolder.supportView, 0);
                }
            } else if (isLamp) {
                // TextUtils.isEmpty does not trim, so unlike the other branches a whitespace-only
                // name or summary is still shown.
                LampBean.ResBean.LampEntry item = (LampBean.ResBean.LampEntry) entry;
                if (!TextUtils.isEmpty(item.getName())) {
                    cardHolder.titleView.setVisibility(View.VISIBLE);
                    cardHolder.titleView.setText(item.getName());
                } else {
                    cardHolder.titleView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getSummary())) {
                    cardHolder.aliasView.setVisibility(View.VISIBLE);
                    cardHolder.aliasView.setMaxLines(5);
                    cardHolder.aliasView.setText(item.getSummary());
                    // Lamp cards put the normal margin on the alias slot rather than on the
                    // support line, which they hide. getDimensionPixelOffset truncates to whole
                    // pixels, where getDimensionPixelSize, used in the other branches, rounds.
                    ViewLayoutUtils.setBottomMargin(cardHolder.aliasView, context.getResources().getDimensionPixelOffset(R.dimen.normal_margin));
                } else {
                    cardHolder.aliasView.setVisibility(View.GONE);
                }
                cardHolder.subjectView.setVisibility(View.GONE);
                cardHolder.summaryView.setVisibility(View.GONE);
                cardHolder.extraView.setVisibility(View.GONE);
                cardHolder.supportView.setVisibility(View.GONE);
                // Lamp cards never show the detail button, so the click listener set on it below
                // cannot fire for them.
                cardHolder.detailButton.setVisibility(View.GONE);
            }

            //set image
            if (isAnimalPlant || isMusic || isBrand || isPerson) {
                // The size is set on every bind because the holder may last have been sized for
                // another entry type. The cast requires the image's parent to be a LinearLayout,
                // and the int cast truncates the float dimension, so for instance 48.7 pixels
                // becomes 48.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardHolder.imageView.getLayoutParams();
                params.width = (int) context.getResources().getDimension(R.dimen.card_object_item_middle_imageView_width);
                params.height = (int) context.getResources().getDimension(R.dimen.card_object_item_middle_imageView_height);
                cardHolder.imageView.setLayoutParams(params);
                // An error drawable matching the chosen size is set before the load starts.
                cardHolder.imageView.setImageResource(R.drawable.middle_load_error);
                loadImage(entry.getIconUrl(), cardHolder.imageView);
            } else if (isSpot || isCar) {
                // Spot and car use the small size and the small error drawable.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardHolder.imageView.getLayoutParams();
                params.width = (int) context.getResources().getDimension(R.dimen.card_object_item_small_imageView_width);
                params.height = (int) context.getResources().getDimension(R.dimen.card_object_item_small_imageView_height);
                cardHolder.imageView.setLayoutParams(params);
                cardHolder.imageView.setImageResource(R.drawable.small_load_error);
                loadImage(entry.getIconUrl(), cardHolder.imageView);
            } else if (isLamp) {
                LampBean.ResBean.LampEntry item = (LampBean.ResBean.LampEntry) entry;
                // Lamp thumbnails are decoded as a PictureDrawable through GlideApp with
                // SvgRequestListener attached and a placeholder given to the request; this path
                // does not change the image size.
                GlideApp.with(context)
                        .as(PictureDrawable.class)
                        .listener(new SvgRequestListener())
                        .placeholder(R.drawable.middle_load_error)
                        .load(item.getThumbnail())
                        .into(cardHolder.imageView);
            } else {
                // Film, book and any entry of an unlisted type get the large size.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardHolder.imageView.getLayoutParams();
                params.width = (int) context.getResources().getDimension(R.dimen.card_object_item_big_imageView_width);
                params.height = (int) context.getResources().getDimension(R.dimen.card_object_item_big_imageView_height);
                cardHolder.imageView.setLayoutParams(params);
                cardHolder.imageView.setImageResource(R.drawable.big_load_error);
                loadImage(entry.getIconUrl(), cardHolder.imageView);
            }


            // A new listener replaces the old one on every bind. It reports position - 1, the
            // index into entries, using the position captured when this bind ran.
            cardHolder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailClickListener != null) {
                        detailClickListener.onDetailClick(position - 1);
                    }
                }
            });
        }
    }

    /**
     * Loads through plain Glide as a bitmap using the image view's own context; unlike the lamp
     * path, no placeholder or request listener is given.
     */
    private void loadImage(String url, ImageView imageView) {
        com.bumptech.glide.Glide.with(imageView.getContext())
                .asBitmap()
                .load(url)
                .into(imageView);
    }


    /**
     * One more than the entry count for the header, so an empty list still yields a single row.
     */
    @Override
    public int getItemCount() {
        return entries.size() + 1;
    }

    /**
     * Row 0 is type 1 for the header; every other row gets RecyclerView's default type 0, which
     * onCreateViewHolder turns into a card.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Takes an adapter position and ignores 0, the header, so the header row is never removed from
     * the data.
     */
    @Override
    public void onItemDelete(int position) {
        Logger.debug("ObjectAdapter", "onItemDelete->position: " + position);
        if (position == 0) {
            return;
        }
        // Removing shifts every later entry down one index, which is why the view is notified
        // before it binds again.
        entries.remove(position - 1);
        notifyItemRemoved(position);
        // Example with three entries: deleting position 2 removes entries[1], the count drops from
        // 4 to 3, and since 2 is not 3 the one row after it is marked changed; deleting position
        // 3, the last row, skips this step.
        if (position != getItemCount()) {
            notifyItemRangeChanged(position, getItemCount() - position);
        }
        // Rebinds every row after the targeted notifications, so each card's detail listener
        // captures its new position.
        notifyDataSetChanged();
        // Reports the adapter position that was deleted, counting the header as 0, not the entry
        // index.
        if (itemRemovedListener != null) {
            itemRemovedListener.onItemRemoved(position);
        }
    }

    /**
     * Each setter replaces the previous listener and may be called at any time; passing null stops
     * that event from being delivered.
     */
    public void setHeaderTouchListener(OnHeaderTouchListener headerTouchListener) {
        this.headerTouchListener = headerTouchListener;
    }

    public void setItemRemovedListener(OnItemRemovedListener itemRemovedListener) {
        this.itemRemovedListener = itemRemovedListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDetailClickListener(OnDetailClickListener detailClickListener) {
        this.detailClickListener = detailClickListener;
    }


    /**
     * Holds the seven card slots, looked up once from card_common_layout; a missing id leaves its
     * field null and binding then fails. A tap anywhere on the card reports the item view, not a
     * position.
     */
    class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundRectImageView imageView;
        TextView titleView;
        TextView aliasView;
        TextView subjectView;
        TextView summaryView;
        TextView extraView;
        TextView supportView;
        Button detailButton;

        public CardViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.common_imageView);
            titleView = v.findViewById(R.id.title_common_textView);
            // Alias, subject, summary and extra are only slot names; each entry type fills them
            // with its own fields, as chosen in onBindViewHolder.
            aliasView = v.findViewById(R.id.normal_common_textView1);
            subjectView = v.findViewById(R.id.normal_common_textView2);
            summaryView = v.findViewById(R.id.normal_common_textView3);
            extraView = v.findViewById(R.id.normal_common_textView4);
            supportView = v.findViewById(R.id.baidu_support_common_textView);
            detailButton = v.findViewById(R.id.common_detail_button);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v);
            }
        }
    }

    /**
     * Inner rather than static because it reads the adapter's context and headerTouchListener.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        FrameLayout headerLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.header_layout);
            // The cast holds only if header_layout is the root of header_view_layout, since
            // RecyclerView.LayoutParams belong to the RecyclerView's direct children; the height
            // from resources replaces the inflated one.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerLayout.getLayoutParams();
            params.height = (int) context.getResources().getDimension(R.dimen.ai_scan_object_header_view_height);
            headerLayout.setLayoutParams(params);

            itemView.setOnTouchListener(this);
        }

        /**
         * Returning true consumes every touch event on the header, so the listener fires for each
         * down, move and up event, and the view gets no click handling of its own.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (headerTouchListener != null) {
                headerTouchListener.onHeaderTouch(v);
            }
            return true;
        }
    }

    /**
     * Receives the header view once for each touch event the header sees.
     */
    public interface OnHeaderTouchListener {
        void onHeaderTouch(View headerView);
    }

    /**
     * Receives the tapped card view; any position has to be derived from it by the receiver.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView);
    }

    /**
     * Receives the entry index, already reduced by one for the header.
     */
    public interface OnDetailClickListener {
        void onDetailClick(int itemPosition);
    }

    /**
     * Receives the removed row's adapter position, which counts the header as 0.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(int itemPosition);
    }
}
