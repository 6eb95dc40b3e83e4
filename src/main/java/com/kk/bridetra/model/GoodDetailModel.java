/*
 * Adds one JdGoodsVOModel to the envelope; result is null until something fills it.
 */
package com.kk.bridetra.model;

/** Reply of the goods detail route: the goods item found for a copied code or link. */
public class GoodDetailModel extends BaseModel {
    private JdGoodsVOModel result;

    public JdGoodsVOModel getResult() {
        return result;
    }
}
