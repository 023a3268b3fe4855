package com.zenratec.connectplace.common.utils.collections;

/**
 * Use to transform a {@link TransformedStream} of object from type S to object of type D
 */
public interface Transformer<S, D> {

    /**
     * This method is used to transform from type S to a type D
     */
    D transform(S element);

}
