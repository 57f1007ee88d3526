package io.moderne.knowledge.model;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * A value with the time it took to compute.
 */
public record Timed<T>(T value, Duration latency) {
    public static <T> Timed<T> record(Supplier<T> supplier) {
        long start = System.nanoTime();
        T value = supplier.get();
        return new Timed<>(value, Duration.ofNanos(System.nanoTime() - start));
    }
}
