package me.norderex.norderex.entity;

/**
 * A copy of a user with a selection flag, for the pick-people lists. It is never stored.
 */
public class UserChecked extends User {

    private boolean isChecked = false;

    public UserChecked(User user) {
        super(user);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void reverseChecked() {
        isChecked = !isChecked;
    }
}
