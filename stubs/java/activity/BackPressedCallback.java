// Stand-in for androidx.activity's OnBackPressedCallback (type only).
package activity;

public interface BackPressedCallback {
}
