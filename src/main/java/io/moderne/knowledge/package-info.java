/**
 * Treats every type in this package as non-null unless it is annotated otherwise.
 */
@NullMarked
package io.moderne.knowledge;

import org.jspecify.annotations.NullMarked;
