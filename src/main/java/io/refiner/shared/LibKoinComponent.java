package io.refiner.shared;

import io.refiner.g92;
import io.refiner.j92;

public interface LibKoinComponent extends j92 {
    @Override
    g92 getKoin();

    final class DefaultImpls {
        /**
         * Ignores component and always reads the shared application, so initShared must run first.
         */
        public static g92 getKoin(LibKoinComponent component) {
            return LibKoinContext.INSTANCE.getKoinApp().b();
        }
    }
}
