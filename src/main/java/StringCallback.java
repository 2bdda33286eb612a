/**
 * Receives a String object as a result of some action, e.g. a prompt.
 */
public interface StringCallback {
	
	/**
	 * Sends a String object as a result of an action.
	 */
	public void onImageChosen(String value);
}
