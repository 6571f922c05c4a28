/*
 * Gives library classes a KoinComponent whose getKoin returns the application held in
 * LibKoinContext.
 */
package io.refiner.shared;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public interface LibKoinComponent extends KoinComponent {
    @Override
    Koin getKoin();

    final class DefaultImpls {
        public static Koin getKoin(LibKoinComponent component) {
            return LibKoinContext.INSTANCE.getKoinApp().getKoin();
        }
    }
}
