package co.prirovel.singletons;

import com.google.gson.Gson;

/**
 * One shared Gson, created lazily; Gson has no mutable configuration once built.
 */
public class GsonWrapper {
    private static volatile Gson instance = null;

	/**
	 * Singleton which should be used as a json parser
	 * @return instance of gson
     */
	public static Gson getInstance() {

		// Double check locking pattern
		if (instance == null) { //Check for the first time

			// The lock is on Gson.class rather than this class, so any other code that also locks
			// Gson.class contends with it.
			synchronized (Gson.class) {   //Check for the second time.
				if (instance == null) {//if there is no instance available... create new one
					instance = new Gson();
				}
			}
		}
		return instance;
	}
}
