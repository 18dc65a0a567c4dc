// Stand-in for the short-drama content SDK: its drama feed, a plain placeholder list of episodes.
package shortplay.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

public class DramaFeedFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        String[] episodes = new String[10];
        for (int i = 0; i < episodes.length; i++) episodes[i] = "Episode " + (i + 1);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, episodes));
        return list;
    }
}
