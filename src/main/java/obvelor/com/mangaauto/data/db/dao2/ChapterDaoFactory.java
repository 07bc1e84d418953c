/*
 * Dagger factory that gets the AppDb from its provider on each get and passes it to
 * DbModule.provideChapterDao to build a ChapterDao.
 */
package obvelor.com.mangaauto.data.db.dao2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

public final class ChapterDaoFactory implements Factory<ChapterDao> {
    private final DbModule module;
    private final Provider<AppDb> dbProvider;

    public ChapterDaoFactory(DbModule module, Provider<AppDb> dbProvider) {
        assert module != null;
        this.module = module;
        assert dbProvider != null;
        this.dbProvider = dbProvider;
    }

    @Override
    public ChapterDao get() {
        // A null from the module becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideChapterDao(dbProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ChapterDao> create(DbModule module, Provider<AppDb> dbProvider) {
        return new ChapterDaoFactory(module, dbProvider);
    }
}
