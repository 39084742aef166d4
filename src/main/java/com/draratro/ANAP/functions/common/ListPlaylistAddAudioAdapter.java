/*
 * Binds audio entries to rows of a list for picking tracks to add to a playlist. Entries flagged
 * as initial rows become non-clickable headers showing an initial letter or an album jacket and
 * name; other rows show the track name, artist, thumbnail and a checkbox. Ticking a checkbox sets
 * the entry's check flag and adds or removes it in a list that getCheckdList exposes. Touching the
 * move handle updates a shared dragging flag read through isDragging. The fast-scroll index holds
 * one string per position and is rebuilt on each data change, and on KITKAT and later also lazily
 * in getSections.
 */
package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.playlists.AddTracksItemView;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class ListPlaylistAddAudioAdapter extends ArrayAdapter <ListAreaAudio> implements SectionIndexer
{
	
    /**
     * Holds the child views of one row, looked up once when the row is inflated and stored as the
     * row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        /// Initialisierungsbereich(Initialisation zone)
		public LinearLayout llInitial;
		public ImageView imgMove;
    	public TextView txtInitial;
    	
    	// Informationsbereich(Information zone)
    	public LinearLayout llInfo;
    	public View separate;
    	public TextView txtName;
    	public TextView txtArtist;
    	public TextView txtFormat;
    	public TextView txtTotalTime;
    	public TextView txtNowPlayIcon;
    	public ImageView imgFavorite;
    	public ImageView ivThumbnail;
    	public CheckBox check;

    }
	private Context mContext;
    private LayoutInflater mInflater;
    private Resources mResources;
    private int mLayoutResource;
    /**
     * One section label per adapter position, built by setIndex; null until the first build.
     */
    private String[] topChars = null;
    
    /**
     * Checked entries in the order they were ticked; changed only by the checkbox listener.
     */
    private ArrayList <ListAreaAudio> mAddList = new ArrayList <ListAreaAudio> ();
    
    // Flag, ob die Sortierung angewendet wird
    private boolean mApplySort;
    
    /**
     * True from ACTION_DOWN or ACTION_MOVE on a move handle until ACTION_UP; other actions leave
     * it unchanged.
     */
    private boolean mDragging = false;

    public ListPlaylistAddAudioAdapter(Context context, int layoutResource, int textViewResourceId,
            List<ListAreaAudio> objects) {
        super(context, layoutResource, textViewResourceId, objects);
        mContext = context;
        mLayoutResource = layoutResource;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = context.getResources();

        // Standardmäßig keine Sortierung anwenden
        mApplySort = false;
    }
    
    
    @Override
    public boolean isEnabled(int position) {
    	
    	ListAreaAudio audio = getItem(position);
    	
    	// Header rows and rows whose playable value is 0 cannot be clicked; for example, a track
    	// with playable 0 returns false.
    	return (audio.isUseInitial() || audio.getPlayable() == 0) ? false : true;
    }
    
    public ArrayList <ListAreaAudio> getCheckdList() {
		// Returns the list the checkbox listener edits, so changes made by the caller also change
		// the adapter's selection.
		return mAddList;
    }
    
    public boolean isDragging() {
    	return mDragging;
    }
    
    public void setDragState(boolean isDrag) {
    	mDragging = isDrag;
    }
    
    /**
     * Bezeichnung Methode: setApplySort
     * Methodenkurzbeschreibung: Setzt den Sortierstatus
     *
     * @param applySort Boolscher Wert der Sortierung
     */
    public void setApplySort(boolean applySort){
    	mApplySort = applySort;
    }
    
   

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View v = convertView;
        // ViewHolderList mit Listeneinträgen erstellen
		ViewHolder holder = new ViewHolder();
		// For a position at or past the count, the convertView is returned as it came, which may
		// be null.
		if (getCount() > position) {
			final ListAreaAudio lstArea = getItem(position);
	        
	        if (v == null) {
		        // The layout's root must be an AddTracksItemView, or this cast throws.
		        v = (AddTracksItemView)mInflater.inflate(mLayoutResource, parent, false);
	            // Beginn Initialisierungsbereich (start initialisation zone)
	            holder.llInitial = (LinearLayout)v.findViewById(R.id.initialArea);
	            holder.imgMove = (ImageView)v.findViewById(R.id.imgMove);
	            holder.txtInitial = (TextView)v.findViewById(R.id.initialText);
	            	            
	            // Beginn Informationsbereich (Information area at the beginning)
	            holder.llInfo = (LinearLayout)v.findViewById(R.id.infoArea);
	            holder.separate = v.findViewById(R.id.separate);
	            
	            holder.txtName = (TextView)v.findViewById(R.id.txtListAreaName);
	            holder.txtArtist = (TextView)v.findViewById(R.id.txtListAreaArtist);
	            holder.txtFormat = (TextView)v.findViewById(R.id.txtListAreaFormat);
	            holder.txtTotalTime = (TextView)v.findViewById(R.id.txtTotalTime);
	            holder.txtNowPlayIcon = (TextView)v.findViewById(R.id.txtNowPlayIcon);
	            holder.imgFavorite = (ImageView)v.findViewById(R.id.imgFavorite);
	            holder.ivThumbnail = (ImageView)v.findViewById(R.id.ivThumbnail);
	            holder.check = (CheckBox)v.findViewById(R.id.check);
	            
	            v.setTag(holder);
	        }
	        else {
	        	v = (AddTracksItemView)convertView;
	        	holder = (ViewHolder) v.getTag();
	        }
	        
	        // move
	        if (holder.imgMove != null) {
		        // The listener reads the row position from the handle's tag, which is set just
		        // after and refreshed on every bind. It returns false so the event is not consumed
		        // and other touch handling still receives it.
		        holder.imgMove.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int pos = (Integer) v.getTag();
						DevLog.i("drag pos: " + pos);
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							mDragging = true;
							break;
						case MotionEvent.ACTION_UP:
							mDragging = false;
							break;
						default:
							break;
						}
						return false;
					}
				});
		        holder.imgMove.setTag(position);
	        }
	        
	        if (holder.check != null) {
		        // The listener is replaced on every bind so it captures this row's entry. It is
		        // set before setChecked runs later in this method, so that call cannot reach a
		        // listener bound to an older entry.
		        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// When setChecked fires this callback during binding, the new state
						// already equals the entry's flag, so the entry is not added to the list
						// twice.
						if (isChecked != lstArea.getCheck()) {
							lstArea.setCheck(isChecked);
							if (isChecked) {
								mAddList.add(lstArea);
							} else {
								mAddList.remove(lstArea);
							}

						}
					}
				});
	        }
	        if (getCount() <= position) {
	        	DevLog.w("count: " + getCount() + ", position: " + position);
	        	v.setEnabled(true);
	        }
	        else if (lstArea.isUseInitial()) {
				// Anzeigebereich erneut initialisieren (Initialisation display range again)
				if (holder.llInitial.getVisibility() == View.GONE) {
					holder.llInitial.setVisibility(View.VISIBLE);
					holder.llInfo.setVisibility(View.GONE);
					holder.separate.setVisibility(View.GONE);
				}
				
				int sortTypeAddTag;

				// Hier kommt ein Initial oder Album-JP
				if (!mApplySort) {
			        if (!holder.txtInitial.getText().toString().equals(lstArea.getInitial())) {
				        holder.txtInitial.setText(lstArea.getInitial());
			        }
				} else {
					// Prüft, Initial oder Album-JK anzeigt
					sortTypeAddTag = Common.getInstance().getSortTypeAddTracks();
					// Sort types 0, 1, 5 and 6 show the initial text with no thumbnail. Types 2
					// and 7 show the album thumbnail and album name. Any other type hides both
					// zones.
					switch (sortTypeAddTag) {
					case 0:
					case 1:
					case 5:
					case 6:
			        	if (!holder.txtInitial.getText().toString().equals(lstArea.getInitial())) {
					        holder.txtInitial.setText(lstArea.getInitial());
			        	}
		                holder.ivThumbnail.setVisibility(View.GONE);
		                break;
		        	case 2:
		        	case 7:
		                holder.ivThumbnail.setVisibility(View.VISIBLE);
		                
		                Bitmap bm;
		                // Looks up the thumbnail by album id; when no bitmap is found, the default
		                // cover art is shown.
		                bm = ListConditionDao.selectThumbnailToBitmap(lstArea.getAlbumId());
		                if(bm != null) {
		                	holder.ivThumbnail.setImageBitmap(bm);
		                } else {
		                	holder.ivThumbnail.setImageResource(ImgID.BROWSE_ALBUM_COVERART);
		                }
		                ViewGroup.LayoutParams params = holder.txtInitial.getLayoutParams();
		            	// Raises the header text to the jacket height so the album name lines up
		            	// with the thumbnail.
		            	params.height = (int)mContext.getResources().getDimension(R.dimen.list_item_initial_jacket_height);
		            	holder.txtInitial.setLayoutParams(params);
		            	
		            	String albumName = lstArea.getAlbumName();
		            	// A null or empty album name is replaced by a string resource.
		            	if (albumName == null || albumName.isEmpty()) {
		            		albumName = mResources.getString(R.string.MBAPID_GENRES3_LIST3);
		            	}
		                holder.txtInitial.setText(albumName);
		                break;
		            default:
		            	hideIndex(holder);
	            		break;
					}
				}
				
				// Disables the header row's view.
				v.setEnabled(false);
			} else {
	        	// Anzeige Bereich erneut initialisieren
	        	if (lstArea.isEnable()) {
		        	// Entries that are not enabled use INVISIBLE rather than GONE, so the checkbox
		        	// and handle keep their space and the row stays aligned.
		        	holder.check.setVisibility(View.VISIBLE);
		        	holder.imgMove.setVisibility(View.VISIBLE);
	        	} else {
		        	holder.check.setVisibility(View.INVISIBLE);
		        	holder.imgMove.setVisibility(View.INVISIBLE);
	        	}

	        	// Track rows always show a thumbnail, falling back to the default cover art.
	        	if (holder.ivThumbnail != null) {
		            holder.ivThumbnail.setVisibility(View.VISIBLE);
		            
		            Bitmap bm = ListConditionDao.selectThumbnailToBitmap(lstArea.getAlbumId());
		            if(bm != null) {
		            	holder.ivThumbnail.setImageBitmap(bm);
		            } else {
		            	holder.ivThumbnail.setImageResource(ImgID.BROWSE_ALBUM_COVERART);
		            }
	        	}
	        	
	        	// Initial-Bereich ausblenden
				if (holder.llInfo.getVisibility() == View.GONE) {
					holder.llInitial.setVisibility(View.GONE);
					holder.llInfo.setVisibility(View.VISIBLE);
					holder.separate.setVisibility(View.VISIBLE);
				}

	            String setText = "";
				// Anzeige-Daten einstellen
	            if (lstArea.getId() >= 0) {
	            	// The name comes from the database only for ids of 0 or more; otherwise it
	            	// stays empty.
	            	setText = ListAreaDao.selectAudioName(lstArea.getId());
	            }
	            if (setText == null || setText.isEmpty()) {
	            	setText = "";
	            }
	            
	            // Adds a track number prefix when the entry asks for one: trackNo 3 with name
	            // "Intro" gives "3. Intro", while trackNo 0 leaves just "Intro".
	            if (lstArea.isAddTrackNo()) {
	            	int trackNo = lstArea.getTrackNo();
	            	if (trackNo <= 0) {
		            	setText = String.format("%s", setText);
	            	} else {
		            	setText = String.format("%d. %s", trackNo, setText);
	            	}
	            }
		        // Text is set only when it changed, except that an empty name is always written.
		        if (!holder.txtName.getText().toString().equals(setText) || setText.equals("")) {
					holder.txtName.setText(setText);
		        }
		        // The name is full white only when the track is playable, checked and enabled; in
		        // all other cases it uses the 50% white colour.
		        if (lstArea.getPlayable() == 1 && lstArea.getCheck() && lstArea.isEnable()) {
		        	holder.txtName.setTextColor(Common.getColor(mContext, R.color.white));
		        } else {
		        	holder.txtName.setTextColor(Common.getColor(mContext, R.color.white_50));
		        }
		        if (holder.txtArtist != null) {
					StringBuilder setArtistText = new StringBuilder();
	            	// The artist is looked up by artist id with category 2, but only when the
	            	// entry's own id is 0 or more. An empty result falls back to a string
	            	// resource.
	            	if (lstArea.getId() >= 0) {
		            	setArtistText.append(ListConditionDao.selectCategoryName(lstArea.getArtistId(), 2));
	            	}
		            if (setArtistText.toString().isEmpty()) {
		            	setArtistText.append(mResources.getString(R.string.MBAPID_GENRES2_LIST3));
		            }
		            if (!holder.txtArtist.getText().toString().equals(setArtistText.toString())) {
					    holder.txtArtist.setText(setArtistText.toString());
		            }
		        }
	            // Check-Status einstellen
		        holder.check.setChecked(lstArea.getCheck());
	            // Track rows are enabled.
	            v.setEnabled(true);
	        }

		}

        return v;
    }
    /**
     * Builds one label per position. With sort type 0 or 5 and a non-empty initial, the label is
     * the uppercased initial; for example "a" becomes "A". In every other case the label is null
     * on KITKAT and later, and " " on earlier versions.
     */
    private void setIndex(){
    	topChars= null;
    	topChars = new String[getCount()];
    	DevLog.i("getCount: " + getCount());

    	int sortType = Common.getInstance().getSortTypeAddTracks();
        for (int i = 0; i < topChars.length; i++) {
        	String setIndex = getItem(i).getInitial();
        	if(setIndex != null && !setIndex.isEmpty()) {
				if (sortType == 0
						|| sortType == 5) {
					topChars[i] = setIndex.toUpperCase();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						topChars[i] = null;
					} else {
						topChars[i] = " ";
					}
				}
        	} else {
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					topChars[i] = null;
				} else {
					topChars[i] = " ";
				}
        	}
        }
    }
    
    private void hideIndex(ViewHolder holder) {
		holder.llInitial.setVisibility(View.GONE);
		
		// Informationsbereich ausblenden
		holder.llInfo.setVisibility(View.GONE);
			
		holder.separate.setVisibility(View.GONE);
    }

    @Override
    public int getPositionForSection(int section) {
    	
    	// Section numbers equal positions, since topChars holds one entry per position; section 4
    	// scrolls to item 4.
    	return section;
    }

    @Override
    public int getSectionForPosition(int position) {
    	// Every position reports section 1.
    	return 1;
    }

    @Override
    public Object[] getSections() {
    	// On KITKAT and later, the index is rebuilt if it was never built or the count has
    	// changed. On earlier versions it returns whatever the last notifyDataSetChanged built,
    	// which may still be null.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (topChars == null || topChars.length != getCount()) {
				setIndex();
			}
		}
		return topChars;
    }
    
    @Override
    public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
    	// Rebuilds the index after observers are notified, so the next getSections call matches
    	// the new item count.
    	setIndex();
     }
}
