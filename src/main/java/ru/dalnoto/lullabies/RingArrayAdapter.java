/*
 * Adapter for the ringtone list inside RingsList. It sorts items newest first and renders each row
 * with its title, size, duration, rating image and a play/stop button. It also builds a
 * first-letter section index for fast scrolling. A row click checks free external storage against
 * the item's size and then opens an actions dialog for rating or download. A play click drives the
 * RingsList's mediaPlayer, playing_id and lastrow. Filtering by title works from original, a copy
 * taken at construction. Because the activity is cast to RingsList, the adapter only works inside
 * a RingsList.
 */
package ru.dalnoto.lullabies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RingArrayAdapter extends ArrayAdapter<RingItem> implements SectionIndexer{

	private final Activity context;

	/**
	 * Snapshot of all items in date order, so filtering can always start from the full set.
	 */
	public List<RingItem> original;
	
	/** Items shown by this adapter, as passed to the constructor. */
	private final List<RingItem> list;

	/** Inflater used to inflate the XML layout */
    private LayoutInflater inflater;
    
    public List<RingItem> getList() {
		return list;
	}

	public RingItem getSelected() {
		return selected;
	}

	/**
	 * Item of the last clicked row; the actions dialog reads it.
	 */
	private RingItem selected;

    public RingArrayAdapter(Activity context, List<RingItem> list) {
        super(context, R.layout.ringrow, list);
        // Sorting the same list object the superclass holds reorders the adapter's rows in place,
        // newest first.
        Collections.sort(list, new RingsDateComparator());
        this.context = context;
        this.list = list;
        this.original = new ArrayList<RingItem>(list);
        inflater = context.getLayoutInflater();
        alphaIndexer = new HashMap<String, Integer>();
        int size = list.size();

        // Every title must be non-empty, or substring throws. Since rows are in date order, a
        // letter maps to its last row: "Apple" at 0 and "Avocado" at 3 give "A" → 3.
        for (int x = 0; x < size; x++) {
           RingItem s = list.get(x);
           // get the first letter of the title
           String ch = s.getTitle().substring(0, 1);
           // convert to uppercase otherwise lowercase a -z will be sorted after upper A-Z
           ch = ch.toUpperCase();
           
           // later positions overwrite earlier ones for the same letter
           alphaIndexer.put(ch, x);
        }
        
        Set<String> sectionLetters = alphaIndexer.keySet();
        
        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
         
        // Sections are listed alphabetically, whatever the row order.
        Collections.sort(sectionList);
        
        sections = new String[sectionList.size()];
        
        sectionList.toArray(sections);
    }

    HashMap<String, Integer> alphaIndexer;
    String[] sections;
    
    /** Holds the views of a row */
    public static class ViewHolder
    {            
        TextView title;
        TextView size;
        TextView duration;
        ImageView rating;
    }
    
    /**
     * Method getView()
     * Render a row of the ListView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse the recycled row if there is one
    	View rowView = convertView;
    	
        // Recycled rows are reused, so listeners and the button image are set again on every call.
        if (null == rowView) {
            // Get the inflated XML ringrow layout.
            rowView = inflater.inflate(R.layout.ringrow, null);
        }
        
        // Look up the views of the row
        ViewHolder holder = new ViewHolder();
        holder.title = rowView.findViewById(R.id.txtTitle);
        holder.duration = rowView.findViewById(R.id.txtDuration);
        holder.size = rowView.findViewById(R.id.txtSize);
        holder.rating = rowView.findViewById(R.id.imgRating);
        
        // Retrieve the RingItem and the ViewHolder
        RingItem ri = list.get(position);
        // The tag carries the item, so the click listeners can recover it from the view.
        holder.title.setTag(ri);
        // Render the data in the View Holder
        holder.title.setText(ri.getTitle());
        holder.size.setText(Integer.toString(ri.getSize()));
        holder.duration.setText(Integer.toString(ri.getDuration()));
        // Render the rating
        int rating = ri.getRating();
        // Ratings 1 to 5 pick the matching image; any other value shows the empty one.
        switch (rating) {
        case 1: rating = R.drawable.rate1; break;
        case 2: rating = R.drawable.rate2; break;
        case 3: rating = R.drawable.rate3; break;
        case 4: rating = R.drawable.rate4; break;
        case 5: rating = R.drawable.rate5; break;
        default: rating = R.drawable.empty; break;
        }
        holder.rating.setImageResource(rating);
        
        RingsList rl = (RingsList)context;
        
        // Render play button; playing_id is the row's position in the list
        if (position == rl.getPlayingId()) {
        	rowView.findViewById(R.id.btnMedia).setBackgroundResource(R.drawable.stop1);
        } else {
        	rowView.findViewById(R.id.btnMedia).setBackgroundResource(R.drawable.play1);
        }
        
        Log.d("GET_VIEW","ID: " + ri.getId() + " " + rl.getPlayingId());

        // Define onClick listeners for row click and play Button click
        View.OnClickListener rowListener = 
        	new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
        			((RingsList)context).clicked = v;
        			RingItem ri = (RingItem) v.findViewById(R.id.txtTitle).getTag();
					Log.d("CLICK",((TextView)v.findViewById(R.id.txtTitle)).getText().toString());
					selected = ri;
					//--- test for free space
					{
						double fs = getSdcardFreeSpace();
        				// Free space is in KiB, as returned by getSdcardFreeSpace: with 500.0 free
        				// and a size of 800, a toast appears instead of the dialog.
        				if (fs < ri.getSize()) {
        					Toast.makeText(context, 
        							String.format(context.getString(R.string.err_no_free_space),fs), 
        							Toast.LENGTH_LONG).show();
        				} else {
        					ShowActionsDialog();
        				}
					}
				}
        	};
        
        rowView.setOnClickListener(rowListener);
        
        // Play button onClick listener declaration
        View.OnClickListener playListener = 
        	new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
        			// A press on the playing item only pauses it. Any other press restores the
        			// previous row's button, plays its item and makes its row lastrow.
        			RingsList rl = (RingsList)context;
        			// Resets the previous play button before this click decides the new state.
        			if (rl.lastrow != null) {
        				rl.lastrow.findViewById(R.id.btnMedia).setBackgroundResource(R.drawable.play1);
        			}
        			// Assumes the button is a direct child of the row view.
        			View v1 = (View) v.getParent();
        			RingItem ri = (RingItem) v1.findViewById(R.id.txtTitle).getTag();
					Log.d("PLAY",((TextView)v1.findViewById(R.id.txtTitle)).getText().toString());
					Toast.makeText(context, ri.getTitle()+"\n"+ri.getFile(), Toast.LENGTH_SHORT).show();
					boolean paused = false;
					try {
						// Any exception from the player check is logged, and the press is treated
						// as "not paused".
						if (rl.mediaPlayer.isPlaying()) {
							rl.mediaPlayer.pause();
							v1.findViewById(R.id.btnMedia).setBackgroundResource(R.drawable.play1);
							paused = true;
						}
					} catch (Exception e) {
						Log.d("ONPLAYCLICK",""+e.getMessage());
					}
					// Pressing the playing row only pauses it. Pressing another row while one
					// plays pauses the old item and starts the new one. With nothing playing, the
					// pressed item starts. indexOf uses equals, so for duplicate items the first
					// match wins.
					if (!paused || rl.playing_id != list.indexOf(ri)) {
						rl.playing_id = list.indexOf(ri);
						rl.playRing(rl.getFileUrl(ri.getFile()));
	        			v1.findViewById(R.id.btnMedia).setBackgroundResource(R.drawable.stop1);
	        			((TextView)context.findViewById(R.id.txtPlayedTitle)).setText(ri.getTitle());
					}
					// Remembered so the next press can reset this row's button.
					rl.lastrow = v1;
				}
        	};
        rowView.findViewById(R.id.btnMedia).setOnClickListener(playListener);
        
        return rowView;
    }

	/**
	 * Item 0 toggles the rating between 0 and 1, so any positive rating becomes 0; it saves the
	 * value through dl.setRating and redraws the clicked row. Item 1 starts a download of the
	 * selected file, passing the index 1 as the type. Other indexes do nothing.
	 */
	public void ShowActionsDialog() {
		new AlertDialog.Builder(context)
	        .setTitle(R.string.actions_title)
	        .setItems(R.array.ring_actions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
		            switch (i) {
					case 0: //--- Rating
						//---set new rating
						selected.setRating(selected.getRating() > 0 ? 0 : 1);
						//--- save it
						((RingsList) context).dl.setRating(selected.getId(), selected.getRating());
						//--- update UI
						((ImageView)((RingsList)context).clicked.findViewById(R.id.imgRating))
	        				.setImageResource(selected.getRating() >0 ? R.drawable.rate1 : R.drawable.empty);
						break;
		
					case 1: //--- Download
						((RingsList) context).startDownload(((RingsList) context).getFileUrl(selected.getFile()), i);
						break;
		            }
				}
		    })
		    .show();
	}

    @Override
    public int getPositionForSection(int section) {
         // The section index must be within sections, and each section maps to the last row with
         // that letter.
         return alphaIndexer.get(sections[section]); 
    }

    @Override
    public int getSectionForPosition(int position) {
         // Every position reports section 0.
         return 0;
    }

    @Override
    public Object[] getSections() {
         return sections;
    }
    
    private Filter filter;
    
    @Override
    public Filter getFilter() {
        // Created once, then reused.
        if (filter == null){
            filter = new RingNameFilter();
        }
        return filter;
    }

    public double getSdcardFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Available blocks times block size, in KiB: 1000 blocks of 4096 bytes give 4000.0.
        return (double)stat.getAvailableBlocks() * stat.getBlockSize() / 1024.0;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    private class RingNameFilter extends Filter {
    	
    	@Override
        protected FilterResults performFiltering(CharSequence constraint) {

            constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();

            // An empty constraint restores every item from original.
            if (constraint != null && constraint.toString().length() > 0) {
            	List<RingItem> found = new ArrayList<RingItem>();
                
            	for(RingItem t : original){
                    // Case-insensitive substring match: "moon" matches "Blue Moon".
                    if (t.getTitle().toLowerCase().contains(constraint)) {
                    	found.add(t);
                    }
                }
            	
            	result.values = found;
                result.count = found.size();
            } 
            else {
            	result.values = original;
                result.count = original.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // ArrayAdapter keeps the passed list as its store, so clear and add rewrite list too,
            // and getView's positions follow the filtered contents.
            clear();
            for(RingItem o : (List<RingItem>)results.values) {
            	add(o);
            }
            notifyDataSetChanged();
        }
    }
}
