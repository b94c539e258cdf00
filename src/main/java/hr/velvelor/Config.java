package hr.velvelor;

import java.util.Arrays;
import java.util.List;

public class Config {

	/**
	 * Screen ids whose WebActivity shows the refresh item.
	 */
	public static final List<String> REFRESHABLE_SCREENS = Arrays.asList("games");
}
