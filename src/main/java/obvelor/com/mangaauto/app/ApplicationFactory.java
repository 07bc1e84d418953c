/*
 * Adapts AppModule.getApplication to Dagger's Factory contract: get delegates to
 * provideApplication, which returns the module's Application or throws NullPointerException with
 * the given message if the module returns null.
 */
package obvelor.com.mangaauto.app;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory<Application> {
  private final AppModule module;

  @Override
  public Application get() {
    return provideApplication();
  }

  public ApplicationFactory(AppModule module) {
    // This assert runs only when assertions are enabled; otherwise a null module shows up later as
    // a NullPointerException inside provideApplication.
    assert module != null;
    this.module = module;
  }

  public Application provideApplication() {
    return Preconditions.checkNotNull(
        module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(AppModule module) {
    return new ApplicationFactory(module);
  }
}
