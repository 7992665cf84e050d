package model.isd;

/**
 * AltCombinedFragment is not supported now.
 */
public class AltCombinedFragment extends CombinedFragment {

}
