@NullMarked
package io.moderne.knowledge.table;

import org.jspecify.annotations.NullMarked;
