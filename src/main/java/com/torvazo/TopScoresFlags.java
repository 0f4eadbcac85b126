/*
 * Shows a fixed list of twelve score rows, each with a rank, a name and country, a points total
 * and a flag. onCreate turns the parallel arrays title, detail and imgid into RowData objects and
 * hands them to CustomAdapter. CustomAdapter inflates R.layout.list rows and fills them through a
 * ViewHolder kept in each row's tag. Tapping a row does nothing.
 */
package com.torvazo;

import android.app.ListActivity;
import android.content.Context;
import android.net.ParseException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

  public class TopScoresFlags extends ListActivity
  {    
   
   /**
    * These entries line up with detail and imgid by index. The loop in onCreate runs over
    * title.length, so the other two arrays need at least as many entries. The twelve entries are
    * four name and country pairs repeated three times.
    */
   static final String[] title = new String[] {
    "Alex Stone - Israel", "Sam Reed - United States", "Tom Fisher - United Kingdom", "Ben Carter - Angola",
    "Alex Stone - Israel", "Sam Reed - United States", "Tom Fisher - United Kingdom", "Ben Carter - Angola",
    "Alex Stone - Israel", "Sam Reed - United States", "Tom Fisher - United Kingdom", "Ben Carter - Angola",
    };
   
      static final String[] detail = new String[] {
    	"10890 Points", "9890 Points", "6890 Points", "5890 Points",
    	"10890 Points", "9890 Points", "6890 Points", "5890 Points",
    	"10890 Points", "9890 Points", "6890 Points", "5890 Points",
    	};
   
   /**
    * Flag drawables read in getView as imgid[mId], where mId is the row's index into these arrays.
    */
   private Integer[] imgid={
    	            
	    R.drawable.israel, R.drawable.usa, R.drawable.unitedkingdom, R.drawable.angola,
	    R.drawable.israel, R.drawable.usa, R.drawable.unitedkingdom, R.drawable.angola,
	    R.drawable.israel, R.drawable.usa, R.drawable.unitedkingdom, R.drawable.angola,
    		   
    	};    

   
   private Vector < RowData > data ;
   RowData currentRow;
   private LayoutInflater mInflater ; 
   
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.topscoresflags);

      // Fetched here because getView inflates every row through this field.
      mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      data = new Vector < RowData > ();

       for (int i= 0; i<title.length; i++) {
        try {
         // Rank counts from 1 and id from 0, so the first row shows rank 1 with title[0],
         // detail[0] and imgid[0].
         currentRow = new RowData(i+1, i, title[i], detail[i]);
        } catch (ParseException e) {
         e.printStackTrace();
        }

        data.add(currentRow);
       }

       // getView is overridden to fill every child view itself, so ArrayAdapter's own binding of
       // toString into R.id.title is never used.
       CustomAdapter adapter = new CustomAdapter(this,  R.layout.list, R.id.title, data);
       
      setListAdapter(adapter);
      
      // ArrayAdapter's filter matches typed text against each RowData's toString, which starts
      // with the rank and id.
      getListView().setTextFilterEnabled(true);
      
   }
   
   
   private class CustomAdapter extends ArrayAdapter < RowData > {

	    public CustomAdapter(Context context, int resource,
	      int textViewResourceId, List < RowData > objects) {
	     super(context, resource, textViewResourceId, objects);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	     RowData rowData = getItem(position);
	     ViewHolder holder = null ; // view lookup cache stored in tag

	     // A recycled row already carries its ViewHolder in the tag, so only a fresh inflate needs
	     // a new one; the getTag below reads it in both cases.
	     if (convertView == null) 
	     {
	      convertView = mInflater.inflate(R.layout.list, null);
	      holder = new ViewHolder(convertView);
	      convertView.setTag(holder);
	     }

	     holder = (ViewHolder)convertView.getTag();
	     
	     TextView rank = holder.getrank();
	     rank.setText(String.valueOf(rowData.mRank));
	     
	     TextView title = holder.gettitle();
	     title.setText(rowData.mTitle);
	     
	     TextView detail = holder.getdetail();
	     detail.setText(rowData.mDetail);
	     
	     ImageView imageView = holder.getImage();
	     imageView.setImageResource(imgid[rowData.mId]);
	     
	     return convertView ;
	    }
	    
	    /**
	     * Looks each child up on first request and caches it, so a recycled row calls findViewById
	     * once per child.
	     */
	    private class ViewHolder
	    {
	     private View mRow;
	     private TextView rank = null ;
	     private TextView title = null ;
	     private TextView detail = null ;
	     private ImageView imageView = null ;
	     public ViewHolder(View row) {
	      mRow = row;
	     }
	     public TextView getrank() {
	      if (null == rank){
	       rank =  (TextView) mRow.findViewById(R.id.rank);
	      }
	      return rank;
	     }
	     public TextView gettitle() {
	      if (null == title){
	       title =  (TextView) mRow.findViewById(R.id.title);
	      }
	      return title;
	     }
	     public TextView getdetail() {
	      if (null == detail){
	       detail =  (TextView) mRow.findViewById(R.id.detail);
	      }
	      return detail;
	     }
	     public ImageView getImage() {
	      if (null == imageView){
	       imageView = (ImageView) mRow.findViewById(R.id.img);
	      }
	      return imageView;
	     }
	    }
	   }
   
   
   /**
    * Display values for one row; mId indexes imgid.
    */
   private class RowData {
	    protected int mRank;
	    protected int mId;
	    protected String mTitle;
	    protected String mDetail;
	    RowData(int rank, int id, String title, String detail) {
	     mRank = rank;
	     mId = id;
	     mTitle = title;
	     mDetail = detail;
	    }
	    @Override
	    public String toString() {
	     return mRank + " " + mId+" " +mTitle + " " + mDetail ;
	    }   
	   }  

      /**
       * Left empty, so tapping a row has no effect.
       */
      @Override
      public void onListItemClick(ListView parent, View v, int position, long id) 
      {

          
      }
  }
