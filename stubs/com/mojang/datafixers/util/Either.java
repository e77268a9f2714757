// Stand-in for DataFixerUpper's Either: a value that is one of two kinds.
package com.mojang.datafixers.util;

import java.util.Optional;

public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null);
    }

    public Optional<L> left() {
        return Optional.ofNullable(left);
    }

    @Override
    public String toString() {
        return left != null ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
