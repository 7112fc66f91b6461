/*
 * Binds each detected malware entry to a row showing its logo, name and path, and turns a tap on a
 * row into a delete request for that single item. The tap opens the delete screen through
 * VaccineUtils. When the listener reports no remaining items, the entry is dropped from items and
 * its row is animated out. Removing the last entry makes the owning ScanResultActivity post
 * MALWARE_DELETE_SUCCESS and close.
 */
package com.soltato.magic_mvaccine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ScanResultAdapter extends RecyclerView.Adapter {
    private ScanResultActivity activity;

    private DSSearchResourceID searchResourceID;

    /**
     * This field is package-visible so ScanResultActivity can check what remains. The delete
     * callback changes it in place.
     */
    ArrayList<ScanData> items;

    ScanResultAdapter(ScanResultActivity activity, ArrayList<ScanData> items) {
        this.activity = activity;
        this.items = items;
        this.searchResourceID = new DSSearchResourceID(activity);
    }

    private ArrayList<ScanData> getItems(){
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(searchResourceID.getLayoutResourceID("layout_scan_result_list"),viewGroup,false);
        return new SRAVh(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        SRAVh vh = (SRAVh)viewHolder;
        ScanData data = items.get(i);
        vh.logoView.setImageDrawable(data.getMalwareLogo());
        vh.nameView.setText(data.getMalwareName());
        vh.pathView.setText(data.getPath());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row views. The click listener is set once per holder and looks up the current item
     * on each tap.
     */
    class SRAVh extends RecyclerView.ViewHolder{
        private ImageView logoView;
        private TextView nameView;
        private TextView pathView;
        SRAVh(final View v){
            super(v);
            this.logoView = v.findViewById(searchResourceID.getResourceID("lsrl_malware_iv"));
            this.nameView = v.findViewById(searchResourceID.getResourceID("lsrl_malware_name_tv"));
            this.pathView = v.findViewById(searchResourceID.getResourceID("lsrl_malware_path_tv"));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<ScanData> delDataList = new ArrayList<>();
                    // The position is read at tap time, so it reflects any rows removed earlier.
                    final ScanData data = items.get(getAdapterPosition());
                    delDataList.add(data);
                    VaccineUtils.openDeleteActivity(activity, delDataList, new VaccineDelListener() {
                        @Override
                        public void delResult(ArrayList<ScanData> remainingList) {

                            // A null list is only logged, and a non-empty list means the item
                            // survived, so the row stays.
                            if (remainingList == null) {
                                Logger.d("scanData is null");
                            } else {
                                // Only one item is sent for deletion, so an empty remaining list
                                // means that item was deleted.
                                if (remainingList.size() == 0) {
                                    Logger.d("del scanData("+data.getMalwareName()+") success");
                                    items.remove(data);
                                    notifyItemRemoved(getAdapterPosition());
                                    // The activity reports success only when the last row goes.
                                    // The null scanData makes sendResult post the plain result.
                                    if (items.size() == 0) {
                                        activity.sendResult(MagicResult.MALWARE_DELETE_SUCCESS, null);
                                    }
                                }else Logger.d("del scanData Failure");
                            }
                        }
                    });
                }
            });
        }
    }

}
