package com.zenratec.connectplace.common.utils.collections;

import java.util.Iterator;

/**
 * This class use and stream from an other {@link Iterable} or {@link Iterator} and yield transformed object from
 */
public final class TransformedStream<S, D> implements Iterator<D>, Iterable<D> {

    private final Iterator<S> iteratorSource;
    private final Transformer<S, D> transformer;

    public TransformedStream(Iterator<S> iteratorSource, Transformer<S, D> transformer) {
        this.iteratorSource = iteratorSource;
        this.transformer = transformer;
    }

    public TransformedStream(Iterable<S> iterable, Transformer<S, D> transformer) {
        this(iterable.iterator(), transformer);
    }

    @Override
    public boolean hasNext() {
        return iteratorSource.hasNext();
    }

    @Override
    public D next() {
        // The transformer runs lazily, once per next() call.
        return transformer.transform(iteratorSource.next());
    }

    @Override
    public Iterator<D> iterator() {
        // Returns itself, so the stream can be traversed only once. A second for-each over the
        // same instance finds it exhausted.
        return this;
    }
}
