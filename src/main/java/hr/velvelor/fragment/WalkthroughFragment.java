/*
 * Renders one walkthrough page chosen by the position argument. Positions 0 to 3 show an image, a
 * title and a description. Position 4 and above replace the description with invite and go
 * buttons. Go records that the walkthrough was shown and opens MainActivity, while invite opens a
 * share with fixed text.
 */
package hr.velvelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import hr.velvelor.R;
import hr.velvelor.activity.MainActivity;
import hr.velvelor.js.impl.SimpleShare;

import roboguice.inject.InjectResource;

public class WalkthroughFragment extends RoboSherlockFragment implements
		View.OnClickListener {
	
	@InjectResource(R.array.wlk_titles)
	private String[] titles;
	
	@InjectResource(R.array.wlk_descs)
	private String[] descs;
	
	/**
	 * Read from the arguments in onCreate, before onCreateView indexes titles and descs with it; a
	 * missing key reads as 0.
	 */
	int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.walkthrough_item, container, false);

		ImageView img = (ImageView) v.findViewById(R.id.walkthrough_image);
		setImage(position, img);

		((TextView) v.findViewById(R.id.walkthrough_title))
				.setText(titles[position]);

		// titles needs an entry for every position used, while descs is read only below 4, so four
		// entries are enough for it.
		if (position < 4) {
			((TextView) v.findViewById(R.id.walkthrough_desc))
					.setText(descs[position]);
		} else {
			v.findViewById(R.id.walkthrough_btn_invite)
					.setVisibility(View.VISIBLE);
			v.findViewById(R.id.walkthrough_btn_go)
					.setVisibility(View.VISIBLE);

			v.findViewById(R.id.walkthrough_btn_invite).setOnClickListener(this);
			v.findViewById(R.id.walkthrough_btn_go).setOnClickListener(this);
			
			v.findViewById(R.id.walkthrough_desc)
			.setVisibility(View.GONE);
		}

		return v;
	}

	public void onClick(View v) {
		// Only the invite and go buttons register this listener, so any other id reaching here is
		// the invite button.
		if (v.getId() == R.id.walkthrough_btn_go) {
			// commit writes the flag synchronously before MainActivity starts, and the host
			// activity is finished so back does not return to the walkthrough.
			PreferenceManager
					.getDefaultSharedPreferences(getActivity())
					.edit()
					.putBoolean("walkthrough_showed", true)
					.commit();
			
			Intent i = new Intent(getActivity(), MainActivity.class);
			startActivity(i);
			getActivity().finish();
		} else {
			new SimpleShare(getActivity())
					.share("Igraš? Kladiš se? Saznaj dobitak odmah!", "Preuzmi besplatnu aplikaciju Primjer Igara za iPhone i Android mobilne uređaje.\n www.igre.example");
		}
	}

	private void setImage(int position, ImageView img) {
		switch (position) {
		case 0:
			img.setImageResource(R.drawable.wlk_1);
			break;
		case 1:
			img.setImageResource(R.drawable.wlk_2);
			break;
		case 2:
			img.setImageResource(R.drawable.wlk_3);
			break;
		case 3:
			img.setImageResource(R.drawable.wlk_4);
			break;
		case 4:
			img.setImageResource(R.drawable.wlk_5);
			break;
		// Positions above 4 leave the ImageView showing whatever its layout sets.
		default:
			break;
		}
	}
}
