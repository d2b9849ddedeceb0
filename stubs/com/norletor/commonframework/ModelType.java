/*
 * Stand-in for the device framework's list of device models (com.norletor.commonframework is not
 * to be had): the models that the code names.
 */
package com.norletor.commonframework;

public enum ModelType {
    iQV811,
    iQM995,
    iQH811
}
