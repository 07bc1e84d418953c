/*
 * Sets the appManager field of an existing RatingViewModel to the AppPreferences from the stored
 * provider. create wraps the constructor, and injectMembers throws NullPointerException for a null
 * target before touching the provider.
 */
package obvelor.com.mangaauto.ui.main.injection;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.manager.AppPreferences;

public final class MainMembersInjector implements MembersInjector<RatingViewModel> {
    private final Provider<AppPreferences> dataManagerProvider;

    public MainMembersInjector(Provider<AppPreferences> dataManagerProvider) {
        // Checked only when assertions are enabled.
        assert dataManagerProvider != null;
        this.dataManagerProvider = dataManagerProvider;
    }

    public static MembersInjector<RatingViewModel> create(Provider<AppPreferences> dataManagerProvider) {
        return new MainMembersInjector(dataManagerProvider);
    }


    @Override
    public void injectMembers(RatingViewModel instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.appManager = dataManagerProvider.get();
    }

}
