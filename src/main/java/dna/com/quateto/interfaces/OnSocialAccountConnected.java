/*
 * Callback contract for a social login, whose only account type is Facebook, reporting a connected
 * profile or a cancellation.
 */
package dna.com.quateto.interfaces;

import com.sromku.simple.fb.entities.Profile;

public interface OnSocialAccountConnected
{
    public static enum SocialAccount{facebook}
    public void onSocialAccountConnected(Profile profile,SocialAccount account);
    public void onSocialAccountCancelled(SocialAccount account);

}
