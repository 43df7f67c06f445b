// Stands in for android.support.v4.preference.PreferenceFragment, which no registry serves under that name.
// It hands on to com.github.machinarius.preferencefragment.PreferenceFragment (com.github.machinarius:preferencefragment:0.1.1),
// a support-v4 Fragment with addPreferencesFromResource and findPreference that does the work.
package android.support.v4.preference; public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {}
