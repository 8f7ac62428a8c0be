/*
 * Lists saved PSprozKalk records from PsProzKalkDataSource and handles opening or deleting them.
 * displayListView builds a fresh data source, adapter and item-click handler and resets delete
 * mode. A tap on an item reloads the record by id and opens it in ErgebnisActivity if its date is
 * after a fixed cutoff; otherwise it offers deletion. The delete button toggles a mode that marks
 * visible rows with a red icon and swaps the item handler for a confirm-and-delete dialog; a
 * second press rebuilds the list. The source is closed before each rebuild and in onDestroyView.
 */
package de.galvalio.pkr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GespeichertActivity extends BaseFragment {
	
	public ListView listView ;
	public  ArrayAdapter<PSprozKalk> adapter;
	public  PsProzKalkDataSource datasource;
	/**
	 * True while delete mode is on; displayListView sets it back to false.
	 */
	public  boolean bDel = false;
	/**
	 * Root view, kept so the click handlers and displayListView can look up the list.
	 */
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
		view = inflater.inflate(R.layout.gespeichert_activity, container, false);
		
		//Generate list View from ArrayList
		displayListView();

		ImageButton btDel = (ImageButton) view.findViewById(R.id.btGespDel);
		btDel.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View arg0) {
            	// First press enters delete mode; a press while it is on leaves it through the
            	// else branch.
            	if (!bDel) {
            		bDel = true;
            		final ListView itemList = (ListView)view.findViewById(R.id.listView1);
          	      	int itemCount = itemList.getCount();
          	      	for (int i = 0; i<itemCount; i++) {
            	      	ViewGroup row = (ViewGroup)itemList.getChildAt(i);
            	      	// only rows currently shown exist as child views
            	      	if (row != null) {
            	      		ImageView imageView=(ImageView) row.findViewById(R.id.icon);
            	      		imageView.setImageResource(R.drawable.ic_remove_red);
            	      	}
          	      	}
	      			
            		// Replaces the open-on-click handler set by displayListView until the list is
            		// rebuilt.
            		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         			   @Override
         			   public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            					new AlertDialog.Builder(mActivity)
            					.setTitle("Löschen")
            					.setMessage("sind Sie sicher?")
            					.setIcon(android.R.drawable.ic_dialog_alert)
            					.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int whichButton) {
           		 						// Inside onItemClick the parameter named view hides the
           		 						// field, so the list is found through getView(); the item
           		 						// is read at confirm time from the captured position.
           		 						ListView lv = (ListView)getView().findViewById(R.id.listView1);							
           		 						PSprozKalk ps =  (PSprozKalk) lv.getItemAtPosition(position);
           		 	    				final int id_spalte = ps.getId();
           		 	    				datasource.deleteProzess(new PSprozKalk(), id_spalte);
           		 	    				// The closed source is replaced by displayListView, which
           		 	    				// opens a new one and reloads the remaining records.
           		 	    				datasource.close();
           		 			    		adapter.clear();
           		 			    		displayListView();
            						}
            					})
            					.setNegativeButton("Nein", null)
            					.show();
           		 						
         			   }
            		});
            	} else {
         			// Rebuilding installs a new adapter and the normal item handler and resets
         			// bDel, which ends delete mode.
         			displayListView();
            		
          	 	}
            }
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the source opened by the latest displayListView call.
		datasource.close();
	}
	 
	//sets values of List View
	private void displayListView() {
		bDel = false;
		
		// The list's earlier datasource is closed before a fresh one replaces it.
		if (datasource != null) datasource.close();
		// Each rebuild opens its own source and loads every record at once.
		datasource = new PsProzKalkDataSource(getActivity());
		datasource.open();
		List<PSprozKalk> values = datasource.getAllProzesse();

	    adapter = new ArrayAdapter<PSprozKalk>(getActivity(),
	        R.layout.list_item, values) {

	       @Override
	       public View getView(int position, View convertView, ViewGroup parent) {
	         // Reuses the recycled row when given, inflating list_item only when there is none.
	         View row = convertView;
	        if(row == null){
	          LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	          row=inflater.inflate(R.layout.list_item, null);
	         }
	        PSprozKalk prozess = getItem(position);
	        
	        TextView textView = (TextView) row.findViewById(R.id.txItem1);
	        // The record's toString text is rendered as HTML.
	        textView.setText(Html.fromHtml(prozess.toString()));
	        
	         return row;
	       }
	     };

	    listView = (ListView) view.findViewById(R.id.listView1);
	    // Assign adapter to ListView
	    listView.setAdapter(adapter);


	    
	    listView.setTextFilterEnabled(true);
	 
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> view, View view2, int position, long id) {
				   // Get the ListView selected item
				   PSprozKalk ps =  (PSprozKalk) listView.getItemAtPosition(position);
				   final int id_spalte = ps.getId();
			   
				   // The full record is fetched again by id instead of using the list item.
				   final PSprozKalk proz =  datasource.getProcess(new PSprozKalk(), id_spalte);
		    
				   // The stored date string must follow the day.month.year pattern to be parsed.
				   SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				   Date prozDatum = null;
				   Date stichtag = null;
				   String stDate = proz.getProzDate();	
				   try {
					   prozDatum = sdf.parse(stDate);
					   stichtag = sdf.parse("30.12.2020");						
				   } catch (ParseException e) {
					   e.printStackTrace();
				   }
				   
				   // after() is strict, so a record dated on the cutoff day itself goes to the
				   // delete branch.
				   if (prozDatum.after(stichtag)) { 
					mActivity.pushFragments("tab_c_identifier", new ErgebnisActivity(proz), true, true);
				   } else {
					   // Records not after the cutoff cannot be opened here; the user is only
					   // offered their deletion.
					   AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					   builder.setTitle("alte Berrechnung Löschen");
					   builder.setMessage("sind Sie sicher?");
					   builder.setIcon(android.R.drawable.ic_dialog_alert);
					   builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
							   datasource.deleteProzess(new PSprozKalk(), id_spalte);
							   datasource.close();
							   adapter.clear();
							   displayListView();
					      	   displayListView();
						   }
					   });
						   
					   builder.setNegativeButton("Nein", null);
					   builder.show();
				   }   						
			     }
			});
	}
	
	
}
